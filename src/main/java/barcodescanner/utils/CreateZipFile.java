package barcodescanner.utils;

import android.app.Activity;
import android.content.Context;

/**
 * zipFileAtPath zips the history images and shares the archive (the app's helper does the work).
 */
public class CreateZipFile extends org.renvavel.docscanner.helper.CreateZipFile {

    /**
     * All behaviour is the helper's; this only names it in this package.
     */
    public CreateZipFile(Context context, Activity activity) {
        super(context, activity);
    }
}
