/*
 * Runs one screen class in two of the modes chosen by its "flowType" extra. With flowType 1 it
 * shows a feedback form: the send menu item starts an intent that wraps a mailto message built
 * from the two fields, and the reset item clears both fields. With flowType 5 and an "imagePath"
 * extra, its rotate buttons turn the page image on disk. The page has two colours, so a test can
 * check both the swapped size and where each colour ends up after the file is decoded again.
 */
package org.renvavel.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CommonBaseActivityTest {

    @Test
    public void feedbackSendsSubjectAndMessageToTheAppAddress() {
        CommonBaseActivity activity = Robolectric.buildActivity(CommonBaseActivity.class,
                new Intent().putExtra("flowType", 1)).setup().get();
        EditText subject = activity.findViewById(R.id.feedbackSubjectEt);
        EditText message = activity.findViewById(R.id.feedbackMessageEt);
        subject.setText("Crop");
        message.setText("Works well");
        shadowOf(activity).clickMenuItem(R.id.send);
        // The started intent carries the mail intent under EXTRA_INTENT, so it is unwrapped before
        // its address and extras are checked.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());
        assertEquals("Crop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.reset);
        // Joining both fields lets one assertion show that reset emptied the subject and the
        // message together.
        assertEquals("", subject.getText().toString() + message.getText());
    }

    @Test
    public void rotateTurnsThePageInPlace() throws Exception {
        // A 40x20 page: blue, except for a red 20x20 square on the left. A right turn maps (x, y)
        // to (19 - y, x), so the red half becomes the top 20 rows of a 20x40 page.
        Bitmap page = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        page.eraseColor(Color.BLUE);
        for (int x = 0; x < 20; x++) {
            for (int y = 0; y < 20; y++) {
                page.setPixel(x, y, Color.RED);
            }
        }
        // The page lives in app storage because the screen reads it, and writes it back, through
        // the "imagePath" extra.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.jpg");
        PageEditingTest.write(page, file);
        CommonBaseActivity activity = Robolectric.buildActivity(CommonBaseActivity.class, new Intent()
                .putExtra("flowType", 5).putExtra("imagePath", file.getPath())).setup().get();

        activity.findViewById(R.id.rotateRightBtn).performClick();
        // Decoding the file again proves that the rotation was written to disk, not only shown on
        // screen.
        Bitmap turned = BitmapFactory.decodeFile(file.getPath());
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // (10, 5) lies in the red top half and (10, 35) in the blue bottom half; the "> 200"
        // bounds allow for JPEG shifting the channel values.
        assertTrue(Color.red(turned.getPixel(10, 5)) > 200 && Color.blue(turned.getPixel(10, 35)) > 200);

        // A left turn after the right one brings the width back to 40.
        activity.findViewById(R.id.rotateLeftBtn).performClick();
        assertEquals(40, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
