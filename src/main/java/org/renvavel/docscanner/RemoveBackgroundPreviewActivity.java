package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class RemoveBackgroundPreviewActivity extends AppCompatActivity {
}
