package org.renvavel.docscanner;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.renvavel.docscanner.amazepicture.SignatureLayout;

import java.util.Arrays;

/** Erase text: paints over the page with its background colour by touch. */
public class EraseContentActivity extends EditPageActivity {

    protected SignatureLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new SignatureLayout(this, page);
        layout.paint.setColor(backgroundColour(page));
        layout.paint.setStrokeWidth(page.getWidth() / 25f);
        show(layout);
        button(R.string.save, v -> save(page));
    }

    /** The median pixel of a small copy: on a page of text, the paper. */
    static int backgroundColour(Bitmap page) {
        int[] pixels = new int[256];
        Bitmap.createScaledBitmap(page, 16, 16, true).getPixels(pixels, 0, 16, 0, 0, 16, 16);
        Arrays.sort(pixels);
        return pixels[128];
    }
}
