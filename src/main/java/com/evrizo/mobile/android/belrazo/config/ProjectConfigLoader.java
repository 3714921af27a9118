package com.evrizo.mobile.android.belrazo.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;
import com.evrizo.mobile.android.logging.Logger2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Reads the chat push project's config, a google-services.json shipped as the asset
 * chat-google-services.json, once; the callbacks run on the calling thread.
 */
public class ProjectConfigLoader {

    static final String ASSET = "chat-google-services.json";

    private static ProjectConfigLoader instance;

    private Config config;

    public interface LoadCallback<T> {
        void onLoaded(T result);

        void onFailed();
    }

    /** The root of google-services.json. */
    static class Config {
        @SerializedName("project_info")
        ProjectInfo projectInfo;
        @SerializedName("client")
        List<Client> clients;
    }

    private ProjectConfigLoader() {
    }

    public static ProjectConfigLoader getInstance() {
        if (instance == null) {
            instance = new ProjectConfigLoader();
        }
        return instance;
    }

    /**
     * Gives the client entry for the package; fails when the config can't be read or has no
     * entry for it.
     */
    public void loadClient(String packageName, LoadCallback<Client> callback) {
        Config loaded = load();
        if (loaded != null && loaded.clients != null) {
            for (Client client : loaded.clients) {
                if (client.getClientInfo() != null && client.getClientInfo().getAndroidClientInfo() != null
                        && TextUtils.equals(client.getClientInfo().getAndroidClientInfo().getPackageName(), packageName)) {
                    callback.onLoaded(client);
                    return;
                }
            }
        }
        callback.onFailed();
    }

    public void loadProjectInfo(LoadCallback<ProjectInfo> callback) {
        Config loaded = load();
        if (loaded != null && loaded.projectInfo != null) {
            callback.onLoaded(loaded.projectInfo);
        } else {
            callback.onFailed();
        }
    }

    private synchronized Config load() {
        if (config == null) {
            try (Reader reader = new InputStreamReader(EvrizoApplication.getInstance().getAssets().open(ASSET), StandardCharsets.UTF_8)) {
                config = new Gson().fromJson(reader, Config.class);
            } catch (IOException | JsonParseException e) {
                Logger2.info("ProjectConfigLoader", "No push config: " + e.getMessage());
            }
        }
        return config;
    }
}
