package org.renvavel.docscanner.pdfExtract;

import android.content.Context;

public class PdfUtils {

    private final Context context;

    public PdfUtils(Context context) {
        this.context = context;
    }
}
