/*
 * Checks, requests and records Android runtime permissions, grouped as contacts, audio, camera,
 * phone, storage and location, through one lazily created shared instance. The has methods query
 * ContextCompat.checkSelfPermission and return true only when every permission of their group is
 * granted. The request methods pass a fixed permission array to ActivityCompat or a Fragment with
 * a fixed request code (1 contacts, 2 audio, 3 camera, 4 phone, 5 storage, 7 combined), so result
 * handlers must match on those codes. A per-type boolean in the permissions_settings preferences
 * records whether a type was requested; several request methods clear it when a rationale is due.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.logging.Logger2;

import java.util.ArrayList;

public class PermissionsHandler {
    /**
     * Each constant's label is returned by toString and used as the key in the
     * permissions_settings preferences, so changing a label detaches it from flags already stored
     * under the old one.
     */
    public enum PermissionType {
        Contacts("contacts"),
        Camera("camera"),
        MicroPhone("microphone"),
        Phone("phone"),
        StorageGroups("storage_groups"),
        StorageFuturePresence("storage_presence"),
        StorageVCard("storage_vcard"),
        StorageGallery("storage_gallery"),
        MinimizedCallView("minimized_view"),
        Location("location");

        private final String label;

        PermissionType(String format) {
            this.label = format;
        }

        @Override
        public String toString() {
            return this.label;
        }
    }

    /**
     * Created on the first getInstance call and reused afterwards; the class keeps no per-instance
     * fields, so every caller gets the same behaviour.
     */
    private static PermissionsHandler instance;

    /**
     * These static groups are what the request methods send; each should hold the same permissions
     * its has method checks and that requestPermissions maps the matching type to.
     */
    private static String[] contactsPermissions = new String[]{Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS};

    private static String[] audioPermissions = new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS,
                  Manifest.permission.RECORD_AUDIO};

    private static String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    private static String[] phonePermissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    private static String[] storagePermissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Private so that instances come only from getInstance.
     */
    private PermissionsHandler() {
    }

    public static PermissionsHandler getInstance() {
        if (instance == null) {
            instance = new PermissionsHandler();
        }

        return instance;
    }

    /**
     * A null context yields false instead of throwing; the result is true only when READ_CONTACTS,
     * WRITE_CONTACTS and GET_ACCOUNTS are all granted.
     */
    public boolean hasContactsPermissions(Context context) {
        boolean hasPermissions = false;

        if (context == null) {
            return hasPermissions;
        }

        int read = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int write = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
        int getAccounts = ContextCompat.checkSelfPermission(context, Manifest.permission.GET_ACCOUNTS);

        if (read == PackageManager.PERMISSION_GRANTED && write == PackageManager.PERMISSION_GRANTED && getAccounts == PackageManager.PERMISSION_GRANTED) {
            hasPermissions = true;
        }

        return hasPermissions;
    }

    /**
     * Passes the context straight to the system overlay check, which reports whether this app may
     * draw over other apps.
     */
    public boolean canDrawOverlays(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Same pattern as the contacts check: false for a null context, true only if both audio
     * permissions are granted.
     */
    public boolean hasAudioPermissions(Context context) {
        boolean hasPermissions = false;

        if (context == null) {
            return hasPermissions;
        }

        int modifyAudioSettings = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int recordAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

        if (modifyAudioSettings == PackageManager.PERMISSION_GRANTED && recordAudio == PackageManager.PERMISSION_GRANTED) {
            hasPermissions = true;
        }

        return hasPermissions;
    }

    /**
     * False for a null context; true only if both CALL_PHONE and READ_PHONE_STATE are granted.
     */
    public boolean hasPhonePermissions(Context context) {
        boolean hasPermissions = false;

        if (context == null) {
            return hasPermissions;
        }

        int callPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        int readPhoneState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (callPhone == PackageManager.PERMISSION_GRANTED && readPhoneState == PackageManager.PERMISSION_GRANTED) {
            hasPermissions = true;
        }

        return hasPermissions;
    }

    /**
     * False for a null context; true only if both external storage read and write are granted.
     */
    public boolean hasStoragePermissions(Context context) {
        boolean hasPermissions = false;

        if (context == null) {
            return hasPermissions;
        }

        int readExternalStorageStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (readExternalStorageStorage == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED) {
            hasPermissions = true;
        }

        return hasPermissions;
    }

    /**
     * Opens the system details screen for this app's own package. NEW_TASK is required because the
     * context need not be an Activity. NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of
     * the back stack and the recents list.
     */
    public void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * ACTION_MANAGE_OVERLAY_PERMISSION exists from API 23, hence the target annotation; the
     * package URI opens this app's entry directly instead of the full list.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void openOverlaySettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    /**
     * When the system says a rationale is due, the stored Phone flag is reset to false before
     * requesting; either way the request goes out with code 4.
     */
    public void requestPhonePermissions(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
            Logger2.log("PermissionsHandler", "Displaying Phone permission rationale to provide additional context.");
            PermissionsHandler.getInstance().setPermissionRequested(activity, PermissionType.Phone, false);

            ActivityCompat.requestPermissions(activity, phonePermissions, 4);
        } else {
            ActivityCompat.requestPermissions(activity, phonePermissions, 4);
        }
    }


    /**
     * True if the system recommends a rationale for either storage permission.
     */
    public boolean shouldShowStorageRationale(AppCompatActivity activity) {
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return shouldShowRationale;
    }

    /**
     * Requesting through the fragment delivers the result to the fragment's own result callback,
     * under code 2.
     */
    public void requestAudioPermissions(Fragment fragment) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            fragment.requestPermissions(audioPermissions, 2);
        } else {
            fragment.requestPermissions(audioPermissions, 2);
        }
    }

    /**
     * True if the system recommends a rationale for either phone permission.
     */
    public boolean shouldShowPhoneRationale(AppCompatActivity activity) {
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);

        return shouldShowRationale;
    }

    /**
     * The rationale case only adds a log entry; both paths request the camera permission with code
     * 3.
     */
    public void requestCameraPermissions(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            Logger2.log("PermissionsHandler", "Displaying Camera permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(activity, cameraPermissions, 3);

        } else {
            ActivityCompat.requestPermissions(activity, cameraPermissions, 3);
        }
    }

    /**
     * Reuses shouldShowContactsRationale to decide whether to log; the request always uses code 1.
     */
    public void requestContactsPermissions(AppCompatActivity activity) {
        if (shouldShowContactsRationale(activity)) {
            Logger2.log("PermissionsHandler", "Displaying contacts permission rationale to provide additional context.");

            ActivityCompat.requestPermissions(activity, contactsPermissions, 1);

        } else {
            ActivityCompat.requestPermissions(activity, contactsPermissions, 1);
        }
    }

    /**
     * False for a null context; true only when CAMERA is granted.
     */
    public boolean hasCameraPermission(Context context) {
        boolean hasPermissions = false;

        if (context == null)
            return hasPermissions;

        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionState == PackageManager.PERMISSION_GRANTED) {
            hasPermissions = true;
        }

        return hasPermissions;
    }

    /**
     * Uses code 1, the same code as the activity-based contacts request, so one result handler can
     * serve both.
     */
    public void requestContactsPermissions(Fragment fragment) {
        requestContactsPermissions(fragment, 1);
    }

    /**
     * The caller-supplied code lets several contacts requests be told apart. In the rationale case
     * the Contacts flag is reset through the fragment's host activity before requesting.
     */
    public void requestContactsPermissions(Fragment fragment, int requestCode) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.GET_ACCOUNTS)) {
            Logger2.log("PermissionsHandler", "Displaying contacts permission rationale to provide additional context.");

            PermissionsHandler.getInstance().setPermissionRequested(fragment.getActivity(), PermissionType.Contacts, false);
            fragment.requestPermissions(contactsPermissions, requestCode);
        } else {
            fragment.requestPermissions(contactsPermissions, requestCode);
        }
    }

    /**
     * True if the system recommends a rationale for any of the three contacts permissions.
     */
    public boolean shouldShowContactsRationale(AppCompatActivity activity) {
        boolean showPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS);

        return showPermissionRationale;
    }

    /**
     * True if the system recommends a rationale for either audio permission.
     */
    public boolean shouldShowAudioRationale(AppCompatActivity activity) {
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS);

        return shouldShowRationale;
    }

    /**
     * StorageFuturePresence maps to the storage pair, so this asks for CAMERA,
     * MODIFY_AUDIO_SETTINGS, RECORD_AUDIO, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE in one
     * request with code 7.
     */
    public void requestAllPermissions(AppCompatActivity activity) {
        PermissionType[] types = new PermissionType[]{
                PermissionType.Camera,
                PermissionType.MicroPhone,
                PermissionType.StorageFuturePresence};
        PermissionsHandler.getInstance().requestPermissions(activity, types, 7);
    }

    /**
     * Activity counterpart of the fragment audio request; both paths request with code 2.
     */
    public void requestAudioPermissionsForActivity(AppCompatActivity activity) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.MODIFY_AUDIO_SETTINGS)) {
            ActivityCompat.requestPermissions(activity, audioPermissions, 2);
        } else {
            ActivityCompat.requestPermissions(activity, audioPermissions, 2);
        }
    }

    /**
     * Reads the flag stored under the type's label and returns false when nothing was ever stored;
     * mode 0 is MODE_PRIVATE.
     */
    public boolean wasPermissionRequested(Context context, PermissionType permissionType) {
        SharedPreferences settings = context.getSharedPreferences("permissions_settings", 0);
        boolean permissionType1 = settings.getBoolean(permissionType.toString(), false);
        return permissionType1;
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * following wasPermissionRequested call in this process sees the new value.
     */
    public void setPermissionRequested(Context context, PermissionType permissionType, boolean permissionRequested) {
        SharedPreferences settings = context.getSharedPreferences("permissions_settings", 0);
        settings.edit().putBoolean(permissionType.toString(), permissionRequested).apply();
    }

    /**
     * Fragment counterpart of the camera request: it logs only in the rationale case and always
     * uses code 3.
     */
    public void requestCameraPermissions(Fragment fragment) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Logger2.log("PermissionsHandler", "Displaying Camera permission rationale to provide additional context.");

            fragment.requestPermissions(cameraPermissions, 3);

        } else {
            fragment.requestPermissions(cameraPermissions, 3);
        }
    }

    // Returns whether the rationale for the camera permission should be shown.
    public boolean hasCameraPermissionForActivity(AppCompatActivity activity) {
        boolean permissionState = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        if (permissionState) {
            return true;
        }

        return false;
    }

    /**
     * The caller chooses which storage type's flag is reset when a rationale is due, because
     * several types share the same two storage permissions; both paths use code 5.
     */
    public void requestStoragePermissions(AppCompatActivity activity, PermissionType permissionType) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger2.log("PermissionsHandler", "Displaying Phone permission rationale to provide additional context.");
            PermissionsHandler.getInstance().setPermissionRequested(activity, permissionType, false);

            ActivityCompat.requestPermissions(activity, storagePermissions, 5);
        } else {
            ActivityCompat.requestPermissions(activity, storagePermissions, 5);
        }
    }

    /**
     * Same as the activity version, but the flag is reset through the fragment's host activity and
     * the result goes to the fragment.
     */
    public void requestStoragePermissions(Fragment fragment, PermissionType permissionType) {
        if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                || fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Logger2.log("PermissionsHandler", "Displaying Phone permission rationale to provide additional context.");
            PermissionsHandler.getInstance().setPermissionRequested(fragment.getActivity(), permissionType, false);
            fragment.requestPermissions(storagePermissions, 5);
        } else {
            fragment.requestPermissions(storagePermissions, 5);
        }
    }

    // Maps each permission type to its Android permissions and requests them all at once.
    public void requestPermissions(AppCompatActivity activity, PermissionType[] permissionTypes, int requestCode) {
        // Worked example: {Contacts, Camera} gives [READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS,
        // CAMERA]. The list is not de-duplicated, so two storage types add the storage pair twice,
        // and MinimizedCallView adds nothing.
        ArrayList<String> permissions = new ArrayList<>();
        for (int x = 0; x < permissionTypes.length; ++x) {
            PermissionType permissionType = permissionTypes[x];
            if (permissionType == PermissionType.Contacts) {
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                permissions.add(Manifest.permission.GET_ACCOUNTS);
            } else if (permissionType == PermissionType.StorageGallery
                    || permissionType == PermissionType.StorageFuturePresence
                    || permissionType == PermissionType.StorageGroups
                    || permissionType == PermissionType.StorageVCard) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else if (permissionType == PermissionType.Camera) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (permissionType == PermissionType.Location) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            } else if (permissionType == PermissionType.MicroPhone) {
                permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
                permissions.add(Manifest.permission.RECORD_AUDIO);
            } else if (permissionType == PermissionType.Phone) {
                permissions.add(Manifest.permission.CALL_PHONE);
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        // The array is allocated only when at least one permission was collected; with an empty
        // list it stays null.
        String[] permissionsArray = null;
        if (permissions.size() > 0)
            permissionsArray = new String[permissions.size()];

        for (int x = 0; x < permissions.size(); ++x)
            permissionsArray[x] = permissions.get(x);

        // Everything collected goes out as one request under the caller's code, and the outcome
        // arrives in the activity's result callback.
        ActivityCompat.requestPermissions(activity, permissionsArray, requestCode);
    }
}
