package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

import renvavel.scanlibrary.R;

public class Utils {

    // Application context for bitmapToUriConvert, which is given none.
    private static Context appContext;

    public Utils(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Size of the file with a unit: "512 B", "1.5 KB", "2.3 MB", "1.1 GB".
     */
    public static String fileSize(File file) {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // This stops at GB, so 2 TB shows as "2048.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        if (unit == 0) {
            // Bytes are shown whole: 512 gives "512 B".
            return (long) size + " B";
        }
        // Locale.US keeps a dot as the decimal separator; 1536 bytes give "1.5 KB".
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Shortens a Date.toString() text ("Sat Dec 12 08:18:44 UTC 2026") to "Dec 12, 2026".
     */
    public static String splitDate(String dateToString) {
        String[] parts = dateToString.split(" ");
        // This needs space-separated fields with the year last. Fewer than three fields throws.
        return parts[1] + " " + parts[2] + ", " + parts[parts.length - 1];
    }

    /**
     * Whether a network is connected; if not and showAlert is set, an alert in the given style says so.
     */
    public static boolean isNetworkConnected(Context context, boolean showAlert, int style) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && showAlert) {
            new AlertDialog.Builder(context, style)
                    .setTitle(R.string.no_internet_connection)
                    .setMessage(R.string.check_internet_connection)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
        return connected;
    }

    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // decodeStream returns null when the data is not an image.
            return BitmapFactory.decodeStream(in);
        }
    }

    public static Bitmap cloneBitmap(Bitmap bitmap) {
        // This is a mutable copy, so edits leave the source untouched.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /**
     * Re-encodes the bitmap as a JPEG of the given quality (0-100) and decodes it again.
     */
    public static Bitmap bitmapCompress(Context context, Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each call loses detail, even at quality 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Writes the bitmap to the cache folder as name.jpg (at full quality when original is set)
     * and returns its file Uri.
     */
    public static Uri bitmapToUriConverter(Context context, String name, Bitmap bitmap, boolean original) {
        // The same name overwrites the earlier file.
        return writeJpeg(context.getCacheDir(), name, bitmap, original ? 100 : 90);
    }

    public static Uri bitmapToUriConvert(String name, Bitmap bitmap) {
        return writeJpeg(appContext.getCacheDir(), name, bitmap, 100);
    }

    private static Uri writeJpeg(File dir, String name, Bitmap bitmap, int quality) {
        File file = new File(dir, name + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            // Wrapped so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
        return Uri.fromFile(file);
    }
}
