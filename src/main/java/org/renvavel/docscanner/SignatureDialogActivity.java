package org.renvavel.docscanner;

import androidx.appcompat.app.AppCompatActivity;

public class SignatureDialogActivity extends AppCompatActivity {

    public static int selectedPenIndex;
    public static int selectedColorIndex;
}
