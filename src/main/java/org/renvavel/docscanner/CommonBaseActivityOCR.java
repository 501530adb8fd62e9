package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class CommonBaseActivityOCR extends AppCompatActivity {
}
