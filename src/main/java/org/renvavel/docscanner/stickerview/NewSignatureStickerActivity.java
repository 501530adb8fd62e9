package org.renvavel.docscanner.stickerview;

import org.renvavel.docscanner.SignatureDialogActivity;

/** Places SignatureLayout.bitmapTransparent on the page in extra "selectContent". */
public class NewSignatureStickerActivity extends SignatureDialogActivity {
}
