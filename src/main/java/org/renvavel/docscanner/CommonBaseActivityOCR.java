package org.renvavel.docscanner;

import android.net.Uri;
import android.view.View;

public class CommonBaseActivityOCR extends com.scanlibrary.common.BaseActivity {

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View v) {
    }
}
