package com.evrizo.mobile.android;

import static com.evrizo.mobile.android.ShellTestSupport.app;
import static com.evrizo.mobile.android.ShellTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.evrizo.backend.BackendServer;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.selfie.activity.CameraActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

/** X3: a gallery photo shared to the app, filtered and sent, becomes the user's avatar on the backend and in the app (the open profile too). */
@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

    @Test
    public void sharedPhotoFilteredAndSentBecomesTheAvatar() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            MainFragmentActivity main = ShellTestSupport.startConfigured(backend).get();
            main.showUserFragment(new Bundle());
            // The device: camera permission, OpenGL ES 2 and a front camera (Robolectric's shadow camera).
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            ConfigurationInfo gles2 = new ConfigurationInfo();
            gles2.reqGlEsVersion = 0x20000;
            shadowOf(app().getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
            Camera.CameraInfo front = new Camera.CameraInfo();
            front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(1, front);
            File picked = new File(app().getCacheDir(), "picked.jpg");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, new Intent(Intent.ACTION_SEND)
                    .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picked))).setup().get();
            for (int id : new int[] {R.id.close_view_button, R.id.filter_options_button, R.id.open_gallery_button,
                    R.id.button_capture, R.id.img_switch_camera, R.id.back_button, R.id.select_button}) {
                ImageButton button = activity.findViewById(id); // a shape of its own and a word
                assertTrue(button.getBackground() instanceof BitmapDrawable && button.getContentDescription().length() > 0);
            }
            LinearLayout filters = activity.findViewById(R.id.filters_layout);
            assertEquals(12, filters.getChildCount());
            filters.getChildAt(3).performClick();
            ((SeekBar) activity.findViewById(R.id.seekBar)).setProgress(30);
            activity.findViewById(R.id.select_button).performClick();
            assertTrue(until(activity::isFinishing, 10000));

            byte[] served = read(new URL(backend.getBaseUrl() + "/api/contacts/info/example.test/alice@example.test/avatar?t=" + backend.getTicket()));
            assertEquals(0xFF, served[0] & 0xFF);
            try (Cursor avatar = app().getContentResolver().query(Uri.withAppendedPath(ContactsProvider.imageUri, "alice@example.test"),
                    new String[] {"data"}, null, null, null)) {
                assertTrue(avatar.moveToFirst());
                byte[] stored = avatar.getBlob(0);
                // the open own profile shows the new photo
                assertTrue(until(() -> ((ImageView) main.findViewById(R.id.user_avatar)).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_avatar)).getDrawable()).getBitmap()
                        .sameAs(BitmapFactory.decodeByteArray(stored, 0, stored.length))));
            }
        } finally {
            backend.stop();
        }
    }

    private static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
