// Replacement for zomato photofilters' Filter: applies its sub-filters to the bitmap's pixels, in order, in place.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    /**
     * This stub runs each sub-filter as a colour matrix in Java, whereas the library's sub-filters
     * each process the bitmap themselves, partly in native code.
     */
    public Bitmap processFilter(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (SubFilter subFilter : subFilters) {
            float[] m = subFilter.matrix;
            for (int i = 0; i < pixels.length; i++) {
                int c = pixels[i], r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                pixels[i] = (c & 0xFF000000) | channel(m, 0, r, g, b) << 16 | channel(m, 5, r, g, b) << 8 | channel(m, 10, r, g, b);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static int channel(float[] m, int row, int r, int g, int b) {
        return Math.max(0, Math.min(255, Math.round(m[row] * r + m[row + 1] * g + m[row + 2] * b + m[row + 4])));
    }
}
