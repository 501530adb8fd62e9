// Replacement for me.echodev.resizer.Resizer: scales an image down to a longest side and writes it compressed to a file.
package me.echodev.resizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Resizer {
    private int targetLength, quality;
    private String format, filename, dirPath;
    private File source;

    /**
     * The context is ignored and no defaults are set here, unlike the library, which presets the
     * target length, quality, output format and output directory.
     */
    public Resizer(Context context) {
    }

    public Resizer setTargetLength(int targetLength) {
        this.targetLength = targetLength;
        return this;
    }

    public Resizer setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public Resizer setOutputFormat(String format) {
        this.format = format;
        return this;
    }

    public Resizer setOutputFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public Resizer setOutputDirPath(String dirPath) {
        this.dirPath = dirPath;
        return this;
    }

    public Resizer setSourceImage(File source) {
        this.source = source;
        return this;
    }

    public File getResizedFile() throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Cannot read " + source);
        }
        float scale = Math.min(1f, (float) targetLength / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(dirPath, filename + "." + format.toLowerCase());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            scaled.compress(Bitmap.CompressFormat.valueOf(format), quality, out);
        }
        return file;
    }
}
