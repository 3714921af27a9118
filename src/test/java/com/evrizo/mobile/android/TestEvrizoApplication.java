package com.evrizo.mobile.android;

import android.provider.ContactsContract;

import androidx.core.content.FileProvider;

import com.evrizo.platform.PlatformContactsProvider;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The application Robolectric creates for every test and the start command (it picks
 * Test&lt;name&gt; of the manifest's application). It first does what a device does before an
 * application starts and Robolectric leaves out: each start is a new process there, so the
 * singletons of the app and of the stand-ins (a static "instance" field), which Robolectric keeps
 * from one test to the next, are dropped; and the manifest's content providers start with the
 * process, so Firebase's init provider and Picasso's provider are run here; and the platform's
 * contacts provider is there (its stand-in is registered). FileProvider's cache of each
 * authority's roots, which lie in the data folder of the test that first shared a file, is
 * emptied too. The background tasks a process started end with it: they finish when the test's
 * application terminates, not in the next test's application.
 */
public class TestEvrizoApplication extends EvrizoApplication {
    @Override
    public void onCreate() {
        dropSingletons(new File(System.getProperty("user.dir"), "target/classes/com/evrizo"), "com.evrizo.");
        dropFileProviderRoots();
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        Robolectric.setupContentProvider(PlatformContactsProvider.class, ContactsContract.AUTHORITY);
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        CountDownLatch idle = new CountDownLatch(1);
        TaskExecutor.execute(idle::countDown);
        try {
            idle.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.onTerminate();
    }

    private static void dropFileProviderRoots() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dropSingletons(File dir, String pkg) {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(file, pkg + name + ".");
            } else if (name.endsWith(".class") && !name.contains("$")) {
                try {
                    Class<?> c = Class.forName(pkg + name.substring(0, name.length() - 6), false, getClassLoader());
                    for (Field f : c.getDeclaredFields()) {
                        int m = f.getModifiers();
                        if (Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getName().endsWith("nstance")
                                && !f.getType().isPrimitive() && !android.app.Application.class.isAssignableFrom(f.getType())) {
                            f.setAccessible(true);
                            f.set(null, null);
                        }
                    }
                } catch (Exception | LinkageError e) {
                    // a class that can't be loaded holds no singleton of a running app
                }
            }
        }
    }
}
