package com.evrizo.mobile.android;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evrizo.mobile.android.logging.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a shared file (a content or file URI) into the FileCache, so that it can be uploaded and
 * then removed. Does I/O: call it off the main thread.
 */
public class SharedFileReader {

    private SharedFileReader() {
    }

    /**
     * The copy keeps the file's display name. The content type is the provider's, else guessed
     * from the name's extension. A file that can't be read gives a null path.
     */
    public static SharedFileInfo readFile(Uri uri, Context context) {
        ContentResolver resolver = context.getContentResolver();
        String contentType = null;
        try (InputStream in = resolver.openInputStream(uri)) {
            String name = displayName(uri, resolver);
            contentType = resolver.getType(uri);
            if (TextUtils.isEmpty(contentType)) {
                String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name));
                contentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            }
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            File file = FileCache.getInstance(context).saveToFile(name, "");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return new SharedFileInfo(file.getAbsolutePath(), contentType);
        } catch (IOException | SecurityException e) {
            Logger2.error("SharedFileReader", "Can't read {}: {}", uri, e.getMessage());
            return new SharedFileInfo(null, contentType);
        }
    }

    private static String displayName(Uri uri, ContentResolver resolver) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Only the last part is kept, so a name can't reach out of the cache folder.
        return TextUtils.isEmpty(name) ? "shared_file" : new File(name).getName();
    }
}
