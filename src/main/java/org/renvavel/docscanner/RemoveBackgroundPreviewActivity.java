/*
 * Previews the page with its light pixels replaced. A seek bar sets a brightness cut from 0 to
 * 255. Each change runs removeBackground over the whole page, shows the new bitmap and keeps it in
 * result, which the save button stores. removeBackground is static, so the signature screen reuses
 * it with a transparent background.
 */
package org.renvavel.docscanner;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

/** Erase text and background: whitens every pixel at least as bright as the threshold. */
public class RemoveBackgroundPreviewActivity extends EditPageActivity {

    ImageView preview;
    SeekBar seekBar;
    Bitmap result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new ImageView(this);
        show(preview);
        seekBar = new SeekBar(this);
        seekBar.setMax(255);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                preview.setImageBitmap(result = removeBackground(page, progress, Color.WHITE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is attached first, so this jump from 0 to 160 fires onProgressChanged and
        // fills result before the save button below exists.
        seekBar.setProgress(160);
        root.addView(seekBar, 1);
        button(R.string.save, v -> save(result));
    }

    /** Pixels whose brightness (0-255) reaches the threshold become background; darker ink stays. */
    public static Bitmap removeBackground(Bitmap source, int threshold, int background) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luma with weights 299, 587 and 114 thousandths: grey (128,128,128) scores
            // 128 and is kept at threshold 160, while white scores 255 and is replaced. Fully
            // transparent pixels are left as they are.
            if (Color.alpha(c) > 0 && (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 >= threshold) {
                pixels[i] = background;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
