package org.renvavel.docscanner;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.scanlibrary.common.BaseActivity;

import org.renvavel.docscanner.mlkit.PreviewOcrFragment;

/**
 * Hosts the text recognition of a page (flowType 7).
 */
public class CommonBaseActivityOCR extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null && getIntent().getIntExtra("flowType", 0) == 7) {
            setTitle(R.string.text_lable);
            replaceView(android.R.id.content, new PreviewOcrFragment(), false, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void replaceView() {
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onClick(View view) {
    }
}
