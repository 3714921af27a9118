package com.evrizo.mobile.android;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * Files the app writes for sharing or uploading, kept in the cache folder "files".
 */
public class FileCache {
    private static FileCache instance;
    private final File directory;

    private FileCache(Context context) {
        directory = new File(context.getCacheDir(), "files");
    }

    public static synchronized FileCache getInstance(Context context) {
        if (instance == null) {
            instance = new FileCache(context.getApplicationContext());
        }
        return instance;
    }

    public File saveToFile(String name, String text) throws FileNotFoundException {
        directory.mkdirs();
        File file = new File(directory, name);
        try (PrintWriter writer = new PrintWriter(file)) {
            writer.print(text);
        }
        return file;
    }

    public boolean remove(String path) {
        return new File(path).delete();
    }

    /**
     * Deletes the files in dir; returns how many.
     */
    public int clearDirectory(File dir) {
        int count = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    public int purge() {
        return clearDirectory(directory);
    }
}
