// Replacement for zomato photofilters' SaturationSubfilter: 0 = grey, 1 = unchanged, above 1 = stronger colours.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter extends SubFilter {

    public SaturationSubfilter(float s) {
        super(new float[]{0.213f * (1 - s) + s, 0.715f * (1 - s), 0.072f * (1 - s), 0, 0,
                0.213f * (1 - s), 0.715f * (1 - s) + s, 0.072f * (1 - s), 0, 0,
                0.213f * (1 - s), 0.715f * (1 - s), 0.072f * (1 - s) + s, 0, 0, 0, 0, 0, 1, 0});
    }
}
