package org.renvavel.docscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in its host, Robolectric: the splash, then every screen the real intents lead to
 * (the privacy policy on a first run, accepted with its button), printing the chain and writing a PNG
 * of each screen to target/screens/. Run alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(activity);
        // Waits up to 200 x 50 ms, about 10 s, for the splash to finish.
        for (int step = 0; step < 200 && !activity.isFinishing(); step++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screen(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Builds each started intent into the next activity. The chain ends when an activity stays
        // open or starts nothing.
        while (next != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screen(activity);
            if (activity instanceof PrivacyPolicyActivity) {
                // Accepts the policy so the chain continues to the main screen.
                activity.findViewById(R.id.submitBtn).performClick();
            }
            next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
    }

    /**
     * Numbers the screenshots in the order taken, across all calls in the run.
     */
    private static int count;

    private static void screen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++count) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + count + ": " + activity.getClass().getName() + " -> " + file);
    }
}
