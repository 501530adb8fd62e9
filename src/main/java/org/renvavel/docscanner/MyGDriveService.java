package org.renvavel.docscanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gdriverest.DriveServiceHelper;
import com.google.android.gms.tasks.Tasks;

import org.renvavel.docscanner.helper.CreatePdfAndPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Backs up every document folder to Google Drive as folderName.pdf (replacing the older copy),
 * then sends the "UPDATE" broadcast and stops.
 */
public class MyGDriveService extends Service {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DriveServiceHelper driveServiceHelper = MainActivity.mDriveServiceHelper;
        if (driveServiceHelper == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Map<String, ArrayList<String>> folders = new TreeMap<>(MainActivity.directoryList);
        String outDir = getFilesDir().getPath() + "/GdrivePdfFilesUpload/";
        CreatePdfAndPreview createPdfAndPreview = new CreatePdfAndPreview(this, null);
        Tasks.call(EXECUTOR, () -> {
            for (Map.Entry<String, ArrayList<String>> folder : folders.entrySet()) {
                try {
                    createPdfAndPreview.createPdf(outDir, CreatePdfAndPreview.PREVIEW, folder.getValue(), folder.getKey(), false);
                    File pdf = new File(outDir, folder.getKey() + ".pdf");
                    Tasks.await(driveServiceHelper.uploadFile(pdf));
                    pdf.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }).addOnCompleteListener(task -> {
            sendBroadcast(new Intent("UPDATE").setPackage(getPackageName()));
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
