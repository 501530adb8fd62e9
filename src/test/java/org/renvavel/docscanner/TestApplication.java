package org.renvavel.docscanner;

import android.app.Application;

import androidx.core.content.FileProvider;

import com.litekite.inappbilling.repo.BillingRepo;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The tests' application: each Robolectric test has new app folders, so FileProvider's static cache
 * of roots from an earlier test is dropped, and, as in a new process, the billing stand-in's
 * in-memory purchases too.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Both fields are static and outlive a single test, so without clearing them a test
            // would see FileProvider roots and purchases left from the one before.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field purchases = BillingRepo.class.getDeclaredField("purchases");
            purchases.setAccessible(true);
            ((Map<?, ?>) purchases.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails app start instead of leaving old state behind.
            throw new IllegalStateException(e);
        }
    }
}
