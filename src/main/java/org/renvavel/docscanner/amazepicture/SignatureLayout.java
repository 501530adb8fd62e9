/*
 * Touch points are mapped through the inverse of a fit-centre matrix into bitmap coordinates, so
 * strokes land in bitmap pixels whatever the view size. The current stroke is drawn live in
 * onDraw. On release it is painted into the bitmap, and its padded bounds are added to inked,
 * which getSignature crops to. onSizeChanged must run before drawing or touch, since it creates
 * the default bitmap and the matrices.
 */
package org.renvavel.docscanner.amazepicture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pen that draws by touch into bitmap (shown fitted to the view); without a bitmap it draws on
 * a transparent one of the view's size, a signature pad.
 */
public class SignatureLayout extends View {

    /** The last signature made, drawn or cropped from the gallery. */
    public static Bitmap bitmapTransparent;

    public Bitmap bitmap;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * The union of committed stroke bounds in bitmap coordinates; it stays empty until the first
     * release.
     */
    private final RectF inked = new RectF();
    private final Matrix matrix = new Matrix(), inverse = new Matrix();

    public SignatureLayout(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The width is in bitmap pixels, because the path is in bitmap coordinates and drawn
        // through the matrix.
        paint.setStrokeWidth(8);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        // CENTER keeps the aspect ratio: a 1000×500 bitmap in a 500×500 view scales by 0.5 and
        // sits 125 px down.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the gesture mid-stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(point[0], point[1]);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(point[0], point[1]);
                new Canvas(bitmap).drawPath(path, paint);
                RectF bounds = new RectF();
                path.computeBounds(bounds, true);
                // A negative inset grows the box by the stroke width on every side, covering the
                // stroke's thickness.
                bounds.inset(-paint.getStrokeWidth(), -paint.getStrokeWidth());
                inked.union(bounds);
                path.reset();
                break;
        }
        invalidate();
        return true;
    }

    /** The inked part of the bitmap with a margin, or null when nothing is drawn. */
    public Bitmap getSignature() {
        Rect rect = new Rect();
        inked.roundOut(rect);
        // intersect returns false for the empty rect of an unsigned pad, which gives null.
        return rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())
                ? Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height()) : null;
    }
}
