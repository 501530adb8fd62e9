/*
 * Builds a horizontal row of filter previews in code from the editor's static originalImage, which
 * must be set before the view is created. One index across the four arrays describes one filter.
 * Its brightness, contrast and saturation sub-filters are chained into a Filter that is applied to
 * a copy of one shared thumbnail, and a tap hands that same Filter to the listener.
 */
package com.scanlibrary.finalScanActivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;

/**
 * A row of filters, each shown applied to a thumbnail of the scan; a tap selects it.
 */
public class FiltersListFragment extends Fragment {

    /**
     * The four arrays must stay the same length; index i across all of them is one filter, so
     * Vivid is brightness 0, contrast 1.3 and saturation 1.6.
     */
    private static final String[] NAMES = {"Normal", "Bright", "Dark", "Vivid", "Soft", "Mono"};
    private static final int[] BRIGHTNESS = {0, 40, -40, 0, 20, 0};
    private static final float[] CONTRAST = {1, 1, 1.1f, 1.3f, 0.8f, 1.2f};
    private static final float[] SATURATION = {1, 1, 1, 1.6f, 0.7f, 0};

    private FiltersListFragmentListener listener;

    public interface FiltersListFragmentListener {
        void onFilterSelected(Filter filter);
    }

    public void setListener(FiltersListFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        LinearLayout row = new LinearLayout(getContext());
        scroll.addView(row);
        Bitmap original = ScanFinshedResultActivity.originalImage;
        // Thumbnails are 72 dp wide.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        // Height keeps the aspect ratio; at density 2 the width is 144 px, and a 1000x1500 image
        // gives 144 * 1500 / 1000 = 216. Multiplying before dividing keeps integer precision.
        Bitmap thumbnail = Bitmap.createScaledBitmap(original, size, size * original.getHeight() / original.getWidth(), true);
        for (int i = 0; i < NAMES.length; i++) {
            Filter filter = new Filter();
            filter.addSubFilter(new BrightnessSubFilter(BRIGHTNESS[i]));
            filter.addSubFilter(new ContrastSubFilter(CONTRAST[i]));
            filter.addSubFilter(new SaturationSubfilter(SATURATION[i]));
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(size / 8, size / 8, size / 8, 0);
            ImageView image = new ImageView(getContext());
            // A mutable ARGB_8888 copy per filter means every preview starts from the same
            // unfiltered thumbnail.
            image.setImageBitmap(filter.processFilter(thumbnail.copy(Bitmap.Config.ARGB_8888, true)));
            item.addView(image);
            TextView name = new TextView(getContext());
            name.setText(NAMES[i]);
            item.addView(name);
            // listener is read at tap time, so setListener may be called after the view is built.
            item.setOnClickListener(v -> listener.onFilterSelected(filter));
            row.addView(item);
        }
        return scroll;
    }
}
