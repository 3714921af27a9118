package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip file utility.
 */
public class ZipFileUtil {

    private ZipFileUtil() {
    }

    /**
     * Compress files
     * 
     * @param fromFiles
     *            The files you want to compress.
     * @param toFile
     *            Zip file.
     */
    public static void compressFiles(File[] fromFiles, File toFile) {
        // A null or empty list returns without creating or truncating toFile.
        if (fromFiles == null || fromFiles.length <= 0) {
            return;
        }
        ZipOutputStream zipOut = null;
        try {
            int bufferSize = 5 * 1024;
            zipOut = new ZipOutputStream(new FileOutputStream(toFile));
            for (File fromFile : fromFiles) {
                // Entries are named by file name only. Two inputs with the same name in different
                // folders make putNextEntry throw, and the remaining files are skipped.
                ZipEntry zipEntry = new ZipEntry(fromFile.getName());
                zipOut.putNextEntry(zipEntry);
                BufferedInputStream in = new BufferedInputStream(new FileInputStream(fromFile));
                try {
                    int len;
                    byte[] buffer = new byte[bufferSize];
                    while ((len = in.read(buffer)) != -1) {
                        zipOut.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
                zipOut.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zipOut != null) {
                try {
                    // Closing writes the zip central directory, so the archive is unreadable if
                    // this step fails.
                    zipOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
