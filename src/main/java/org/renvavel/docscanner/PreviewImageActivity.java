package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class PreviewImageActivity extends AppCompatActivity {

    public static int selectedPos;
}
