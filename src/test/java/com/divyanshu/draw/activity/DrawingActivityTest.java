package com.divyanshu.draw.activity;

import static org.junit.Assert.assertTrue;
import static org.renvavel.docscanner.PageEditingTest.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvavel.docscanner.R;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawingActivityTest {

    @Test
    public void annotateDrawsThePenOverThePage() throws Exception {
        String path = page();
        DrawingActivity activity = start(DrawingActivity.class, "path", path);
        drag(editor(activity), 300, 400, 50, 200, 150, 200, 250, 200);
        click(editor(activity).getRootView(), activity.getString(R.string.save));

        Bitmap result = saved(activity, path);
        assertTrue(Color.blue(result.getPixel(150, 200)) - Color.red(result.getPixel(150, 200)) > 80);
        assertColour(PAPER, result.getPixel(150, 220));
        assertColour(PAPER, result.getPixel(20, 200));
    }
}
