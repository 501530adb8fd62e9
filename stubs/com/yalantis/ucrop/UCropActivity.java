// Replacement for uCrop's crop screen: the user drags the corners of the region (the project's CropView); Crop writes that region to the output Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.scanlibrary.CropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri input = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(input)) {
            bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot read the image " + input);
            }
        } catch (Exception e) {
            fail(e);
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        cropView = new CropView(this, null);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        cropView.setPadding(padding, padding, padding, padding);
        cropView.setBitmap(bitmap);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        Button cancelBtn = new Button(this);
        cancelBtn.setText("Cancel");
        cancelBtn.setOnClickListener(v -> finish());
        Button cropBtn = new Button(this);
        cropBtn.setText("Crop");
        cropBtn.setOnClickListener(v -> crop(output));
        buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cropBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(buttons);
        setContentView(layout);
    }

    private void crop(Uri output) {
        try (OutputStream out = open(output)) {
            // This stub picks PNG from a .png suffix on the output path, whereas uCrop uses the
            // compress format from its options, which is JPEG unless set.
            boolean png = output.getPath() != null && output.getPath().toLowerCase().endsWith(".png");
            cropView.crop().compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            // Only the output Uri goes into the result here, while uCrop also puts the crop's
            // aspect ratio, width, height and offsets in it.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private OutputStream open(Uri output) throws IOException {
        if ("file".equals(output.getScheme())) {
            File file = new File(output.getPath());
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        return getContentResolver().openOutputStream(output);
    }

    private void fail(Exception e) {
        setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        finish();
    }
}
