package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class EraseContentActivity extends AppCompatActivity {
}
