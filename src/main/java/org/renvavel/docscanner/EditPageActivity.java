package org.renvavel.docscanner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Base of the page editing screens: opens the page named by the caller's extra, shows an editor
 * above a bar of buttons and writes the result back in place.
 */
public abstract class EditPageActivity extends AppCompatActivity {

    protected String path;
    protected Bitmap page;
    protected LinearLayout root, bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        path = intent.hasExtra("selectContent") ? intent.getStringExtra("selectContent")
                : intent.hasExtra("path") ? intent.getStringExtra("path") : intent.getStringExtra("selectedImage");
        page = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        bar = new LinearLayout(this);
        root.addView(bar);
        setContentView(root);
    }

    protected void show(View editor) {
        root.addView(editor, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected void button(int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    protected void save(Bitmap result) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            result.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            Toast.makeText(this, R.string.save_success, Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_found_please_try_again, Toast.LENGTH_SHORT).show();
        }
    }
}
