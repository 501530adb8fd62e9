/*
 * Draws a page bitmap scaled to fit the view and centred in it, with an optional sticker drawn
 * into a box kept in page pixel coordinates. Touches are mapped back through the inverse matrix. A
 * one-finger drag moves the box, and a two-finger pinch scales it about its centre by the change
 * in finger distance. result() paints the sticker into a copy of the page at the same box, so the
 * saved image matches what is shown.
 */
package org.renvavel.docscanner.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The page fitted to the view with a sticker over it: one finger moves the sticker, two fingers
 * size it. Coordinates are kept in page pixels.
 */
public class StickerView extends View {

    private final Bitmap page;
    private Bitmap sticker;
    private final RectF box = new RectF();
    /**
     * matrix maps page to view and inverse maps touches back to page pixels; both stay identity
     * until the first onSizeChanged.
     */
    private final Matrix matrix = new Matrix(), inverse = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * State from the previous touch event; a move is applied as a difference from these values.
     */
    private float lastX, lastY, lastSpan;
    private int lastCount;

    public StickerView(Context context, Bitmap page) {
        super(context);
        this.page = page;
    }

    /** Shows the sticker a third of the page wide in the middle, or in place of the last one. */
    public void setSticker(Bitmap sticker) {
        if (this.sticker == null) {
            // The first sticker is one third of the page wide; a page 900 wide gives a box 300
            // wide.
            float w = page.getWidth() / 3f;
            box.set(0, 0, w, 0);
            // The box is centred horizontally, and its top sits on the vertical middle, so it
            // hangs below centre.
            box.offset((page.getWidth() - w) / 2, page.getHeight() / 2f);
        }
        // The height follows the sticker's aspect ratio, so a 600×200 sticker in a 300-wide box is
        // 100 high; a replacement keeps the width and gets a new height.
        box.bottom = box.top + box.width() * sticker.getHeight() / sticker.getWidth();
        this.sticker = sticker;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // CENTER keeps the page's aspect ratio and leaves empty bands on the longer axis of the
        // view.
        matrix.setRectToRect(new RectF(0, 0, page.getWidth(), page.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.concat(matrix);
        canvas.drawBitmap(page, 0, 0, null);
        if (sticker != null) {
            canvas.drawBitmap(sticker, null, box, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        int count = event.getPointerCount();
        // Span is the distance between the first two pointers, converted to page units.
        float span = count > 1 ? inverse.mapRadius((float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1))) : 0;
        // A delta is applied only while the pointer count matches the previous event, so adding or
        // lifting a finger does not make the box jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && count == lastCount) {
            if (count == 1) {
                box.offset(point[0] - lastX, point[1] - lastY);
            } else if (lastSpan > 0) {
                // A span going from 100 to 200 gives a scale of 2, so a 300×100 box becomes
                // 600×200 about the same centre.
                float scale = span / lastSpan;
                box.set(box.centerX() - box.width() * scale / 2, box.centerY() - box.height() * scale / 2,
                        box.centerX() + box.width() * scale / 2, box.centerY() + box.height() * scale / 2);
            }
        }
        lastX = point[0];
        lastY = point[1];
        lastSpan = span;
        // A pointer going up resets lastCount, so the next move only records a new baseline.
        lastCount = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? 0 : count;
        invalidate();
        // Consuming every event, DOWN included, is what makes the later MOVE events arrive.
        return true;
    }

    /** A copy of the page with the sticker drawn in. */
    public Bitmap result() {
        // The copy is mutable so a Canvas can draw on it while the original page stays unchanged.
        Bitmap out = page.copy(Bitmap.Config.ARGB_8888, true);
        if (sticker != null) {
            new Canvas(out).drawBitmap(sticker, null, box, paint);
        }
        return out;
    }
}
