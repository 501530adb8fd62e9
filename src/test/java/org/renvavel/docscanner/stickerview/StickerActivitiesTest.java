/*
 * Robolectric tests of two sticker editors that stamp onto a page image: typed text that is moved
 * by dragging, and a signature bitmap that is scaled with a two-finger pinch. Each test opens the
 * activity on a page through PageEditingTest's helpers, drives it with clicks and touch events,
 * saves, and then checks pixels of the saved image in chosen regions.
 */
package org.renvavel.docscanner.stickerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvavel.docscanner.PageEditingTest.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.R;
import org.renvavel.docscanner.SignatureDialogActivity;
import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickerActivitiesTest {

    /**
     * Counts the pixels in columns left..right-1 and rows top..bottom-1 whose red channel is below
     * 100, taken as dark marks. A 100 x 90 box holds 9000 pixels, so the 500 required by the text
     * test is about 5.6% of the box.
     */
    private static int darkPixels(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                count += Color.red(bitmap.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void editPlacesTypedTextWhereItIsMoved() throws Exception {
        String path = page();
        NewImageEditStickerActivity activity = start(NewImageEditStickerActivity.class, "selectContent", path);
        View editor = editor(activity);
        ((EditText) ((ViewGroup) editor.getParent()).getChildAt(1)).setText("HI");
        click(editor.getRootView(), activity.getString(R.string.add_text));
        // Read as x,y pairs, the gesture moves from (300,400) up through (150,230) and (150,180)
        // to (150,130).
        drag(editor, 300, 400, 150, 230, 150, 180, 150, 130);
        click(editor.getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        // The text must end up in x 100-199, y 95-184, around the end of the drag. No dark pixel
        // may remain in x 0-299, y 190-399, the area the drag started from.
        assertTrue(darkPixels(result, 100, 95, 200, 185) > 500);
        assertEquals(0, darkPixels(result, 0, 190, 300, 400));
        assertColour(Color.BLACK, result.getPixel(150, 40));
    }

    @Test
    public void signatureStickerIsPlacedAndSizedByPinch() throws Exception {
        String path = page();
        // A solid black 60 x 20 bitmap is put in SignatureLayout's static field as the signature
        // the test expects the activity to stamp.
        SignatureLayout.bitmapTransparent = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        SignatureLayout.bitmapTransparent.eraseColor(Color.BLACK);
        // Pen and colour indexes are reset to 0 so that static values left by other code cannot
        // change the stamp.
        SignatureDialogActivity.selectedPenIndex = SignatureDialogActivity.selectedColorIndex = 0;
        NewSignatureStickerActivity activity = start(NewSignatureStickerActivity.class, "selectContent", path);
        View editor = editor(activity);
        // Pinch trace: one finger goes down at (100,100), a second goes down 10 px to its right at
        // (110,100), and then they move to (100,100) and (120,100). The gap between them doubles.
        editor.dispatchTouchEvent(pinch(MotionEvent.ACTION_DOWN, 1, 0));
        // A pointer-down for pointer index 1 carries the index in the action's pointer-index bits,
        // hence the shift.
        editor.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 10));
        editor.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 2, 20));
        click(editor.getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        assertColour(Color.BLACK, result.getPixel(60, 216));
        assertColour(PAPER, result.getPixel(40, 216));
        assertColour(PAPER, result.getPixel(150, 300));
    }

    /**
     * Builds an event with count pointers, ids 0..count-1, all on y = 100 at x = 100, 100 + span,
     * and so on. Span is therefore the gap between neighbouring fingers.
     */
    private static MotionEvent pinch(int action, int count, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * span;
            coords[i].y = 100;
        }
        // The arguments after coords are meta state 0, button state 0, x and y precision 1, device
        // 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
