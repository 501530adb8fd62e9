package com.scanlibrary;

import androidx.appcompat.app.AppCompatActivity;

import com.ytlcomms.ussp.utils.widget.CustomProgressDialog;

public class ScanActivity extends AppCompatActivity {

    public static CustomProgressDialog mProgressDialog;
    public static int position;

    public static void hideLoader() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
