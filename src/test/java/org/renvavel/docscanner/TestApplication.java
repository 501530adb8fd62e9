package org.renvavel.docscanner;

import android.app.Application;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The tests' application: each Robolectric test has new app folders, so FileProvider's static cache
 * of roots and the view-model factory holding an earlier test's application are dropped.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
