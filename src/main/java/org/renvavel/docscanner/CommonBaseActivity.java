package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class CommonBaseActivity extends AppCompatActivity {

    public void onEventCapture(String event) {
    }
}
