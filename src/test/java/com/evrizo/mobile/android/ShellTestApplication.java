package com.evrizo.mobile.android;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The application of the start and shell tests. Robolectric keeps the app's classes, and so its
 * singletons, from one test to the next; a device starts each process without them. So before
 * the application starts, every app singleton (a static "instance" field of its own class) is
 * dropped.
 */
public class ShellTestApplication extends TestEvrizoApplication {
    @Override
    public void onCreate() {
        dropSingletons(new File(System.getProperty("user.dir"), "target/classes"), "");
        super.onCreate();
    }

    private void dropSingletons(File dir, String pkg) {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(file, pkg + name + ".");
            } else if (name.endsWith(".class") && pkg.startsWith("com.evrizo.mobile.android.") && !name.contains("$")) {
                try {
                    if (new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("instance")) {
                        Class<?> c = Class.forName(pkg + name.substring(0, name.length() - 6), false, getClassLoader());
                        for (Field f : c.getDeclaredFields()) {
                            int m = f.getModifiers();
                            if (f.getType() == c && !android.app.Application.class.isAssignableFrom(c) && Modifier.isStatic(m) && !Modifier.isFinal(m) && f.getName().endsWith("nstance")) {
                                f.setAccessible(true);
                                f.set(null, null);
                            }
                        }
                    }
                } catch (Exception | LinkageError e) {
                    // a class that can't be loaded holds no singleton of a running app
                }
            }
        }
    }
}
