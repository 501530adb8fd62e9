// Replacement for zomato photofilters' BrightnessSubFilter: adds the value (-255..255) to each colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubFilter extends SubFilter {

    public BrightnessSubFilter(int brightness) {
        super(new float[]{1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0});
    }
}
