// Stand-in for the Google Drive API constants: only the file scope, asked for at sign-in.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Scope;

public class Drive {

    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }
}
