package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class ScrollableTabsActivity extends AppCompatActivity {
}
