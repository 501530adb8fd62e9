/*
 * Lays a signature on the page as a movable sticker. On start the signature is thresholded at
 * brightness 200, so paper turns transparent and ink stays. updateInk rebuilds the sticker from
 * that ink after each size or colour change. Pen and colour choices are static, so they carry over
 * to the next opening of this screen in the same process.
 */
package org.renvavel.docscanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.renvavel.docscanner.amazepicture.SignatureLayout;
import org.renvavel.docscanner.fragment.ChooseColorBottomSheetDialog;
import org.renvavel.docscanner.stickerview.StickerView;

/**
 * Places the signature in extra "selectedSignature" (else SignatureLayout.bitmapTransparent) on
 * the page, its ink in the chosen pen size and colour; paper around it is left out.
 */
public class SignatureDialogActivity extends EditPageActivity {

    public static int selectedPenIndex;
    public static int selectedColorIndex;
    private static int penColour;

    StickerView stickerView;
    Bitmap signature;
    ChooseColorBottomSheetDialog colorSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String file = getIntent().getStringExtra("selectedSignature");
        // A pale pixel of (230,230,230) scores 230 and vanishes; ink at (40,40,40) scores 40 and
        // stays.
        signature = RemoveBackgroundPreviewActivity.removeBackground(
                file == null ? SignatureLayout.bitmapTransparent : BitmapFactory.decodeFile(file), 200, Color.TRANSPARENT);
        stickerView = new StickerView(this, page);
        show(stickerView);
        button(R.string.pen_size, v -> {
            colorSheet = new ChooseColorBottomSheetDialog();
            colorSheet.show(getSupportFragmentManager(), colorSheet.getTag());
        });
        button(R.string.save, v -> save(stickerView.result()));
        updateInk();
    }

    /** Ink thickened by pen size 1-8 (1 as drawn) and recoloured unless no colour was chosen. */
    private void updateInk() {
        // Stamp radius: index 0 or 1 gives 0, which means one plain draw; index 8 gives 7.
        int r = Math.max(selectedPenIndex, 1) - 1;
        // The canvas grows by r on each side so offset copies are not clipped.
        Bitmap ink = Bitmap.createBitmap(signature.getWidth() + 2 * r, signature.getHeight() + 2 * r, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        if (selectedColorIndex > 0) {
            // SRC_IN keeps each ink pixel's alpha and swaps its colour. Index 0 means no colour
            // was picked, so the original colours stay.
            paint.setColorFilter(new PorterDuffColorFilter(penColour, PorterDuff.Mode.SRC_IN));
        }
        Canvas canvas = new Canvas(ink);
        // Draws the signature once per offset inside a disc of radius r, which thickens the
        // strokes. For example, r=1 gives five offsets: the centre and its four neighbours.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                if (dx * dx + dy * dy <= r * r) {
                    canvas.drawBitmap(signature, r + dx, r + dy, paint);
                }
            }
        }
        stickerView.setSticker(ink);
    }

    public void setSelectedValue(int value) {
        selectedPenIndex = value;
        updateInk();
    }

    /** android:onClick of the colour swatches in signature_bottom_sheet_color_pen_option. */
    public void colourClicked(View swatch) {
        // The swatch's first child needs an id named colorSelected followed by digits; for
        // example, colorSelected3 gives 3, and anything else makes parseInt throw. The background
        // must be a ColorDrawable.
        String marker = getResources().getResourceEntryName(((ViewGroup) swatch).getChildAt(0).getId());
        selectedColorIndex = Integer.parseInt(marker.substring("colorSelected".length()));
        penColour = ((ColorDrawable) swatch.getBackground()).getColor();
        colorSheet.updateSelectedColorValue(selectedColorIndex);
        updateInk();
    }

    /**
     * The size methods only store the index; the sticker changes at the next updateInk.
     */
    public void sizeOneClicked() {
        selectedPenIndex = 1;
    }

    public void sizeTwoClicked() {
        selectedPenIndex = 2;
    }

    public void sizeThreeClicked() {
        selectedPenIndex = 3;
    }

    public void sizeFourClicked() {
        selectedPenIndex = 4;
    }

    public void sizeFiveClicked() {
        selectedPenIndex = 5;
    }

    public void sizeSixClicked() {
        selectedPenIndex = 6;
    }

    public void sizeSevenClicked() {
        selectedPenIndex = 7;
    }

    public void sizeEightClicked() {
        selectedPenIndex = 8;
    }
}
