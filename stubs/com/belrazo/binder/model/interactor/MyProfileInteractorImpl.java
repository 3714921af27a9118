// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: the signed-in user's profile on the binder engine.
package com.belrazo.binder.model.interactor;

import android.content.Context;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

/**
 * The profile is the user's item in the user's own binder; the signature and initials images are
 * kept there as bytes (the server's copies), and downloading writes them into the cache folder.
 */
public class MyProfileInteractorImpl implements MyProfileInteractor {
    private static MyProfileInteractorImpl instance;

    public static synchronized MyProfileInteractorImpl getInstance() {
        if (instance == null) {
            instance = new MyProfileInteractorImpl();
        }
        return instance;
    }

    private MxBinderSdk sdk() {
        return SdkFactory.getBinderSdk();
    }

    public UserObject getCurrentUser() {
        UserObject user = new UserObject();
        user.setObjectId(sdk().getUserId());
        user.setId(sdk().getUserId());
        return user;
    }

    /** The user's SIP settings as the server gives them (JSON with the gateway address). */
    public String getSIPConfiguration() {
        return sdk().item(sdk().getUserId(), sdk().getUserId()).optString("sip_configuration", null);
    }

    @Override
    public boolean hasSignature() {
        return has("signature");
    }

    @Override
    public boolean hasInitials() {
        return has("initials");
    }

    @Override
    public void updateUserSignature(String imagePath, Interactor.Callback<Void> callback) {
        upload("signature", imagePath, callback);
    }

    @Override
    public void updateUserInitials(String imagePath, Interactor.Callback<Void> callback) {
        upload("initials", imagePath, callback);
    }

    @Override
    public void clearUserSignature(Interactor.Callback<Void> callback) {
        sdk().updateItem(sdk().getUserId(), sdk().getUserId(), "signature", null);
        callback.onCompleted(null);
    }

    @Override
    public void clearUserInitials(Interactor.Callback<Void> callback) {
        sdk().updateItem(sdk().getUserId(), sdk().getUserId(), "initials", null);
        callback.onCompleted(null);
    }

    public void downloadUserSignature(EntityBase.OnDownloadListener listener) {
        String path = download("signature", listener);
        if (path != null) {
            AnnotationDataMgr.getInstance().setMySignaturePath(path);
        }
    }

    public void downloadUserInitials(EntityBase.OnDownloadListener listener) {
        String path = download("initials", listener);
        if (path != null) {
            AnnotationDataMgr.getInstance().setMyInitialPath(path);
        }
    }

    private boolean has(String key) {
        return sdk().item(sdk().getUserId(), sdk().getUserId()).opt(key) instanceof byte[];
    }

    private void upload(String key, String imagePath, Interactor.Callback<Void> callback) {
        try {
            byte[] image = Files.readAllBytes(new File(imagePath).toPath());
            sdk().updateItem(sdk().getUserId(), sdk().getUserId(), key, image);
            callback.onCompleted(null);
        } catch (IOException e) {
            callback.onError(400, "Can't read " + imagePath);
        }
    }

    private String download(String key, EntityBase.OnDownloadListener listener) {
        String requestId = UUID.randomUUID().toString();
        Object image = sdk().item(sdk().getUserId(), sdk().getUserId()).opt(key);
        if (!(image instanceof byte[])) {
            listener.onError(requestId, 404, "No " + key);
            return null;
        }
        Context context = ApplicationDelegate.getContext();
        File file = new File(context.getCacheDir(), key + ".png");
        try {
            Files.write(file.toPath(), (byte[]) image);
        } catch (IOException e) {
            listener.onError(requestId, 500, e.getMessage());
            return null;
        }
        listener.onProgressUpdate(requestId, file.length(), file.length());
        listener.onComplete(requestId, file.getPath());
        return file.getPath();
    }
}
