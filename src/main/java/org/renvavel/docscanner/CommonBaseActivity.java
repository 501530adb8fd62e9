package org.renvavel.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.scanlibrary.common.BaseActivity;
import com.scanlibrary.view.AppLocker;

import org.renvavel.docscanner.fragment.CompressToFixedValueFragment;
import org.renvavel.docscanner.fragment.PasscodeFragment;
import org.renvavel.docscanner.fragment.SettingsFragment;
import org.renvavel.docscanner.helper.Utils;

/**
 * Hosts the screen chosen by the int extra "flowType": 1 feedback, 2 settings, 4 passcode,
 * 5 rotate and 6 compress the page at the String extra "imagePath".
 */
public class CommonBaseActivity extends BaseActivity {

    private int flowType;
    private String imagePath;
    private EditText subjectEt, messageEt;
    private ImageView rotateIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLocker.getInstance().init(this);
        flowType = getIntent().getIntExtra("flowType", 2);
        imagePath = getIntent().getStringExtra("imagePath");
        getmActionBar().setDisplayHomeAsUpEnabled(true);
        if (flowType == 1) {
            setContentView(R.layout.feedback_layout);
            getmActionBar().setTitle(R.string.feedback);
            subjectEt = findViewById(R.id.feedbackSubjectEt);
            messageEt = findViewById(R.id.feedbackMessageEt);
        } else if (flowType == 5) {
            setContentView(R.layout.rotate_layout);
            getmActionBar().setTitle(R.string.navigation_rotate);
            rotateIv = findViewById(R.id.rotateIv);
            rotateIv.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            findViewById(R.id.rotateLeftBtn).setOnClickListener(this);
            findViewById(R.id.rotateRightBtn).setOnClickListener(this);
        } else if (savedInstanceState == null) {
            replaceView();
        }
    }

    @Override
    public void replaceView() {
        Fragment fragment = flowType == 4 ? new PasscodeFragment()
                : flowType == 6 ? new CompressToFixedValueFragment() : new SettingsFragment();
        fragment.setHasOptionsMenu(true);
        replaceView(android.R.id.content, fragment, false, false);
    }

    /**
     * Rotate: turns the page a quarter left or right and writes it back in place.
     */
    @Override
    public void onClick(View v) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(v.getId() == R.id.rotateLeftBtn ? -90 : 90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        rotateIv.setImageBitmap(Utils.bitmapToUriConverter(this, bitmap, 0, imagePath));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (flowType != 5) {
            getMenuInflater().inflate(R.menu.common_base_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.send) {
            sendFeedback();
        } else if (item.getItemId() == R.id.reset) {
            subjectEt.setText("");
            messageEt.setText("");
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subjectEt.getText().toString());
        intent.putExtra(Intent.EXTRA_TEXT, messageEt.getText().toString());
        startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
    }

    public void onEventCapture(String event) {
        Bundle bundle = new Bundle();
        bundle.putString(event, event);
        FirebaseAnalytics.getInstance(this).logEvent(event, bundle);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
