/*
 * Hosts six office-to-PDF converters as swiped tabs: a ViewPager gets one fragment per position
 * with labels from TITLES, and TabLayout mirrors the pager. Before the pager is built, it stores
 * the caller's image count in a static of PdfSelectActivity and makes sure a PdfFiles folder
 * exists in app storage. returnToImagePreviewPage ends the screen and hands a folder name back to
 * the caller.
 */
package org.renvavel.docscanner;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.renvavel.docscanner.fragments.FiveFragment;
import org.renvavel.docscanner.fragments.FourFragment;
import org.renvavel.docscanner.fragments.OneFragment;
import org.renvavel.docscanner.fragments.SixFragment;
import org.renvavel.docscanner.fragments.ThreeFragment;
import org.renvavel.docscanner.fragments.TwoFragment;
import org.renvavel.docscanner.pdfExtract.PdfSelectActivity;

/**
 * Office file to PDF: one tab per file type (xls, docx, pptx, doc, xlsx, ppt).
 */
public class ScrollableTabsActivity extends AppCompatActivity {

    public static boolean conversionKeyExhausted1, conversionKeyExhausted2, conversionKeyExhausted3;
    public static String conversionKey1 = "conversionKey1", conversionKey2 = "conversionKey2", conversionKey3 = "conversionKey3";
    private static final String[] TITLES = {"XLS", "DOCX", "PPTX", "DOC", "XLSX", "PPT"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrollable_tabs);
        // A missing extra gives 0. The value lives in a static, so it stays shared until another
        // screen overwrites it.
        PdfSelectActivity.imageListSize = getIntent().getIntExtra("imageListSize", 0);
        // mkdirs does nothing when the folder already exists, and its result is ignored.
        new File(getFilesDir(), "PdfFiles").mkdirs();
        ViewPager viewPager = findViewById(R.id.viewpager);
        // Only the visible tab's fragment is resumed; neighbours kept alive by the pager stay at
        // most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Cases follow TITLES order, and position 5 falls to default.
                switch (position) {
                    case 0:
                        return new OneFragment();
                    case 1:
                        return new TwoFragment();
                    case 2:
                        return new ThreeFragment();
                    case 3:
                        return new FourFragment();
                    case 4:
                        return new FiveFragment();
                    default:
                        return new SixFragment();
                }
            }

            @Override
            public int getCount() {
                // The tab count comes from TITLES, so a new title also needs a case in getItem.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }

    public void returnToImagePreviewPage(String folderName) {
        // The folder name reaches the caller under NEW_DIR only if this screen was started for a
        // result.
        setResult(RESULT_OK, new Intent().putExtra("NEW_DIR", folderName));
        finish();
    }
}
