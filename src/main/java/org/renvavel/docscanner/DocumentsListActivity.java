package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class DocumentsListActivity extends AppCompatActivity {

    public static String key;
    public static ArrayList<String> imagesList = new ArrayList<>();
    public static org.renvavel.docscanner.fragment.CompressToFixedValueFragment.CompressImageFragmentCompletedListener compressImageFragmentCompletedListener;
}
