// Replacement for zomato photofilters' ContrastSubFilter: scales each channel's distance from mid-grey (1 = unchanged).
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubFilter extends SubFilter {

    public ContrastSubFilter(float contrast) {
        super(new float[]{contrast, 0, 0, 0, 128 * (1 - contrast), 0, contrast, 0, 0, 128 * (1 - contrast),
                0, 0, contrast, 0, 128 * (1 - contrast), 0, 0, 0, 1, 0});
    }
}
