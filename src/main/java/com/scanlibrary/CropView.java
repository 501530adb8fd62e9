/*
 * Lets the user drag four corners over a photo and cuts out the quadrilateral they enclose as an
 * upright rectangle. setBitmap resets the corners to the bitmap's edges, and points keeps them in
 * bitmap pixels. viewPoints rebuilds toView on each call to map those corners to the screen, and
 * both onDraw and onTouchEvent use it. A touch down picks the nearest corner within reach. Each
 * move maps the finger back through the inverted toView and clamps it to the bitmap, and crop then
 * warps the enclosed area with setPolyToPoly.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the photo with four draggable corners (top-left, top-right, bottom-right, bottom-left)
 * and warps the chosen quadrilateral to a rectangle.
 */
public class CropView extends View {

    /**
     * Null until setBitmap runs; onDraw and onTouchEvent do nothing while it is null, and crop and
     * viewPoints need it set.
     */
    private Bitmap bitmap;
    // Corners in bitmap pixels: x0,y0 .. x3,y3.
    final float[] points = new float[8];
    /**
     * Rebuilt by every viewPoints call, so onTouchEvent inverts the matrix that matches the
     * current view size and padding.
     */
    private final Matrix toView = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Even index of the dragged corner's x in points (0, 2, 4 or 6), or -1 when the touch began
     * too far from every corner.
     */
    private int dragged = -1;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Corners in the order top-left, top-right, bottom-right, bottom-left; a 400x300 bitmap
        // gives 0,0 400,0 400,300 0,300, and any earlier placement is discarded.
        System.arraycopy(new float[]{0, 0, w, 0, w, h, 0, h}, 0, points, 0, 8);
        invalidate();
    }

    /**
     * Perspective warp of the quadrilateral; the sides' longer lengths give the output size.
     */
    public Bitmap crop() {
        float[] p = points;
        // Width is the longer of the top edge (corner 0 to 1) and the bottom edge (corner 3 to 2),
        // so a top of 400 and a bottom of 380 gives 400; the height uses the left and right edges
        // in the same way.
        int w = (int) Math.round(Math.max(Math.hypot(p[2] - p[0], p[3] - p[1]), Math.hypot(p[4] - p[6], p[5] - p[7])));
        int h = (int) Math.round(Math.max(Math.hypot(p[6] - p[0], p[7] - p[1]), Math.hypot(p[4] - p[2], p[5] - p[3])));
        Matrix matrix = new Matrix();
        // Maps each corner to the matching corner of the w by h output, so the order of points
        // decides the output's orientation.
        matrix.setPolyToPoly(p, 0, new float[]{0, 0, w, 0, w, h, 0, h}, 0, 4);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    float[] viewPoints() {
        // CENTER keeps the aspect ratio inside the padded area; a 1000x500 bitmap in a 500x500
        // view without padding scales by 0.5 and is shifted down by 125.
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom()),
                Matrix.ScaleToFit.CENTER);
        // Cloned so that mapping to view coordinates leaves the bitmap-pixel corners untouched.
        float[] p = points.clone();
        toView.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float[] p = viewPoints();
        canvas.drawBitmap(bitmap, toView, null);
        for (int i = 0; i < 8; i += 2) {
            // (i + 2) % 8 wraps the last corner back to the first, so the four lines close the
            // outline.
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
            canvas.drawCircle(p[i], p[i + 1], 4 * paint.getStrokeWidth(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float[] p = viewPoints();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragged = -1;
            // Reach is 16 stroke widths; at density 2 the stroke is 6 px, so a touch must land
            // within 96 px, and the nearest corner inside that wins.
            double nearest = 16 * paint.getStrokeWidth();
            for (int i = 0; i < 8; i += 2) {
                double d = Math.hypot(event.getX() - p[i], event.getY() - p[i + 1]);
                if (d < nearest) {
                    nearest = d;
                    dragged = i;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && dragged >= 0) {
            Matrix toBitmap = new Matrix();
            toView.invert(toBitmap);
            float[] q = {event.getX(), event.getY()};
            toBitmap.mapPoints(q);
            // Clamped to 0..width and 0..height so a corner can't be dragged off the image.
            points[dragged] = Math.max(0, Math.min(bitmap.getWidth(), q[0]));
            points[dragged + 1] = Math.max(0, Math.min(bitmap.getHeight(), q[1]));
            invalidate();
        }
        // Claims every event while a bitmap is set, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }
}
