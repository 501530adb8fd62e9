/*
 * Shows a list of image file paths in a ViewPager, one FIT_CENTER ImageView per page loaded by
 * Glide. Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so
 * edited or reordered images appear.
 */
package org.renvavel.docscanner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.ArrayList;

/**
 * One page image per pager page.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ArrayList<String> images;

    public CustomPagerAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list shows no pages.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key returned by instantiateItem is the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        File file = new File(images.get(position));
        // The file's modification time is part of Glide's cache key, so a page rewritten in place
        // loads fresh instead of from cache. A missing file gives 0.
        Glide.with(context).load(file).signature(new ObjectKey(file.lastModified())).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
