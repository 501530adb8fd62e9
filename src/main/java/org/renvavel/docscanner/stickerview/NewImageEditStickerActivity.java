package org.renvavel.docscanner.stickerview;

import androidx.appcompat.app.AppCompatActivity;

public class NewImageEditStickerActivity extends AppCompatActivity {
}
