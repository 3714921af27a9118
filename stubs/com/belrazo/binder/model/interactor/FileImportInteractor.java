// Stand-in for the chat SDK's binder model (com.belrazo.binder.model), which can't be had: importing content into a binder.
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.Map;

public interface FileImportInteractor {
    /** The pair of ids an original file is uploaded under. */
    class UploadFileFeed {
        public String mFeedId;
        public String mFileId;
    }

    void init(BinderObject binder);

    void createPdfFile(BinderFolder parent, String path, String fileName, long width, long height, String thumbnail,
            String originThumb, boolean suppressFeed, Interactor.Callback<BinderFile> callback);

    void createClipFile(BinderFolder parent, String path, String fileName, long width, long height, String origThumb,
            String thumbnail, long duration, boolean supressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse createVideoFile(BinderFolder parent, String path, String fileName, long width, long height,
            String originThumb, String thumbnail, long duration, boolean supressFeed, Interactor.Callback<BinderFile> callback);

    void createWebFile(BinderFolder parent, String url, String fileName, int width, int height, String thumbnail,
            boolean supressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse createImageFile(BinderFolder parent, String path, String fileName, long width, long height,
            String thumbnail, String originThumb, boolean suppressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse createUrlFile(BinderFolder parent, String url, String fileName, boolean supressFeed,
            Interactor.Callback<BinderFile> callback);

    JsonResponse createLocationFile(BinderFolder parent, String text, String caption, long longitude, long latitude,
            String location, Map<String, String> subtext, boolean supressFeed, Interactor.Callback<BinderFile> callback);

    JsonResponse uploadResourceFile(BinderFolder parent, String path, String fileName, boolean supressFeed,
            Interactor.Callback<BinderFile> callback);

    void generateUploadFileFeed(UploadFileFeed feed);

    void createWhiteboardFile(BinderFolder parent, int width, int height, String name, boolean supressFeed,
            Interactor.Callback<BinderFile> callback);

    void createAudioFile(BinderFolder parent, String path, String fileName, long width, long height, String origThumb,
            String thumbnail, long duration, boolean supressFeed, Interactor.Callback<BinderFile> callback);
}
