// Replacement for the Drive REST helper: Google Drive can't be reached, so "Drive" is a local folder
// (files dir "drive") with real upload, query and delete.
package com.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveServiceHelper {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private final File driveFolder;

    public DriveServiceHelper(File driveFolder) {
        this.driveFolder = driveFolder;
    }

    /** The local folder standing for the account's Drive. */
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        return new File(context.getFilesDir(), "drive");
    }

    /** Copies localFile into Drive under its own name, replacing a file of that name. */
    public Task<GoogleDriveFileHolder> uploadFile(File localFile) {
        return Tasks.call(EXECUTOR, () -> {
            driveFolder.mkdirs();
            File target = new File(driveFolder, localFile.getName());
            Files.copy(localFile.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return holder(target);
        });
    }

    public Task<List<GoogleDriveFileHolder>> queryFiles() {
        return Tasks.call(EXECUTOR, () -> {
            List<GoogleDriveFileHolder> files = new ArrayList<>();
            File[] list = driveFolder.listFiles();
            if (list != null) {
                for (File file : list) {
                    files.add(holder(file));
                }
            }
            return files;
        });
    }

    public Task<Void> deleteFolderFile(String fileId) {
        return Tasks.call(EXECUTOR, () -> {
            if (!new File(driveFolder, fileId).delete()) {
                throw new IOException("Cannot delete " + fileId + " from Drive");
            }
            return null;
        });
    }

    private static GoogleDriveFileHolder holder(File file) {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return new GoogleDriveFileHolder(file.getName(), file.getName(),
                mimeType != null ? mimeType : "application/octet-stream");
    }
}
