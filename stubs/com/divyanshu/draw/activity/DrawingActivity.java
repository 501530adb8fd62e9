// Replacement for the draw module's DrawingActivity: draws with a pen over the image in extra "path" and saves it there.
package com.divyanshu.draw.activity;

import android.os.Bundle;

import com.divyanshu.draw.R;

import org.renvavel.docscanner.EraseContentActivity;

public class DrawingActivity extends EraseContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout.paint.setColor(getResources().getColor(R.color.ytl_theme_blue_color));
        layout.paint.setStrokeWidth(page.getWidth() / 100f);
    }
}
