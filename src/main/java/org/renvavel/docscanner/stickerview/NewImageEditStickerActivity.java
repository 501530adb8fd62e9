/*
 * Lets the user type a text, renders it into a bitmap and places that bitmap as a movable,
 * resizable sticker over the page held by the parent activity. Save then passes the page with the
 * sticker drawn in to the parent's save.
 */
package org.renvavel.docscanner.stickerview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.EditText;

import org.renvavel.docscanner.EditPageActivity;
import org.renvavel.docscanner.R;

/** Edit: places a typed text on the page, moved and sized by touch. */
public class NewImageEditStickerActivity extends EditPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StickerView stickerView = new StickerView(this, page);
        show(stickerView);
        EditText text = new EditText(this);
        text.setHint(R.string.enter_text);
        // The text field is inserted at position 1 of root, after its first child.
        root.addView(text, 1);
        // Each tap replaces the sticker with the current text; setSticker keeps the previous box
        // position and width.
        button(R.string.add_text, v -> stickerView.setSticker(textBitmap(text.getText().toString())));
        button(R.string.save, v -> save(stickerView.result()));
    }

    private static Bitmap textBitmap(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(96);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Math.max keeps an empty text from giving a zero-sized bitmap, which createBitmap
        // rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(bounds.width(), 1), Math.max(bounds.height(), 1), Bitmap.Config.ARGB_8888);
        // drawText takes the baseline as y and bounds.top is negative, so a top of -70 puts the
        // baseline 70 pixels down, and the glyphs then start at the bitmap's top-left.
        new Canvas(bitmap).drawText(text, -bounds.left, -bounds.top, paint);
        return bitmap;
    }
}
