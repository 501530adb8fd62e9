package org.renvavel.docscanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MyGDriveService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
