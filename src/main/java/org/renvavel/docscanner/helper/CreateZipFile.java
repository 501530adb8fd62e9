package org.renvavel.docscanner.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.renvavel.docscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one image, one folder or several folders and shares the archives.
 */
public class CreateZipFile {

    private final Context context;
    private final Activity activity;

    public CreateZipFile(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void zipSingleFile(String filePath, String zipPath) {
        ArrayList<File> files = new ArrayList<>();
        files.add(new File(filePath));
        if (zip(files, zipPath)) {
            share(zipPath);
        }
    }

    /**
     * Zips the files directly inside dirPath (sub-folders are not walked) to zipPath.
     */
    public void zipFileAtPath(String dirPath, String zipPath) {
        if (zipFolder(dirPath, zipPath)) {
            share(zipPath);
        }
    }

    /**
     * Zips each folder basePath/name to destPath/name.zip and shares the archives together.
     */
    public void multipleZipFileAtPath(ArrayList<String> folderNames, String basePath, String destPath) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : folderNames) {
            String zipPath = new File(destPath, name + ".zip").getAbsolutePath();
            if (zipFolder(new File(basePath, name).getAbsolutePath(), zipPath)) {
                uris.add(uriOf(zipPath));
            }
        }
        if (uris.isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("application/zip");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Zip Share"));
    }

    private boolean zipFolder(String dirPath, String zipPath) {
        ArrayList<File> files = new ArrayList<>();
        File[] listed = new File(dirPath).listFiles();
        if (listed != null) {
            for (File file : listed) {
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        return zip(files, zipPath);
    }

    private boolean zip(ArrayList<File> files, String zipPath) {
        new File(zipPath).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "Error! Please try Again!", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private Uri uriOf(String path) {
        return FileProvider.getUriForFile(context, context.getString(R.string.content_provide_path), new File(path));
    }

    private void share(String zipPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/zip");
        intent.putExtra(Intent.EXTRA_STREAM, uriOf(zipPath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Zip Share"));
    }
}
