// Stand-in for EasyImage (pl.aprilapps:easyimage, a JitPack library no registry here serves): picks an image from the camera or the gallery.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

/**
 * The camera (ACTION_IMAGE_CAPTURE, whose small picture comes back in the result) or the gallery
 * (ACTION_GET_CONTENT image/*) is asked through an intent; handleActivityResult copies what came
 * back into a file of the images folder (cache/{folder name}) and hands it to the callback. The
 * type given to openCamera/openGallery (0-255) comes back with the result.
 */
public class EasyImage {

    public enum ImageSource {
        GALLERY, CAMERA_IMAGE
    }

    private static final int REQ_GALLERY = 0x3A00;
    private static final int REQ_CAMERA = 0x3B00;

    private static String imagesFolderName = "EasyImage";
    private static boolean copyTakenPhotosToPublicGallery = false;

    /** Settings of the picker; they hold for the process. */
    public static class Configuration {
        public Configuration setImagesFolderName(String folderName) {
            imagesFolderName = folderName;
            return this;
        }

        /** Whether a photo taken is also copied to the public Pictures/{folder name}. */
        public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
            copyTakenPhotosToPublicGallery = copy;
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration();
    }

    public static void openCamera(Activity activity, int type) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQ_CAMERA | (type & 0xFF));
    }

    public static void openGallery(Activity activity, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQ_GALLERY | (type & 0xFF));
    }

    /**
     * The file prepared for a photo the user then didn't take; the camera here hands its picture
     * back in the result and no file is prepared before, so there is none.
     */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        return null;
    }

    /** Handles the result of openCamera/openGallery; other request codes are left alone. */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callbacks) {
        int kind = requestCode & ~0xFF;
        if (kind != REQ_GALLERY && kind != REQ_CAMERA) return;
        int type = requestCode & 0xFF;
        ImageSource source = kind == REQ_CAMERA ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        if (resultCode != Activity.RESULT_OK) {
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            File folder = new File(activity.getCacheDir(), imagesFolderName);
            folder.mkdirs();
            File file = new File(folder, System.currentTimeMillis() + ".jpg");
            if (source == ImageSource.CAMERA_IMAGE) {
                Bitmap bitmap = data != null && data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
                if (bitmap == null) throw new IOException("The camera gave no picture");
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                if (copyTakenPhotosToPublicGallery) {
                    File publicFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imagesFolderName);
                    publicFolder.mkdirs();
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, new File(publicFolder, file.getName()));
                    }
                }
            } else {
                Uri uri = data != null ? data.getData() : null;
                if (uri == null) throw new IOException("The gallery gave no image");
                try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                    if (in == null) throw new IOException("Can't read " + uri);
                    copy(in, file);
                }
            }
            callbacks.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (IOException | RuntimeException e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        try (OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
