/*
 * Turns calls for creating files of several kinds (pdf, note, video, web, image, url,
 * geo_location, whiteboard, audio) in one binder into CREATE_FILE requests, and turns resource
 * uploads into an UPLOAD_ORIGINAL_FILE request whose ids are first fetched with
 * GET_UPLOAD_FEED_ID. init() must run first: each create and upload method throws
 * IllegalStateException until a binder is set, and that binder's object id is copied into every
 * request. Each builder fills data items such as type, path and name, sets a given parent folder
 * as the item id, and sends the request through the shared SDK. The reply is passed to
 * handleCreateFileResponse, which turns a success into a BinderFile and an error into onError.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds CREATE_FILE and UPLOAD_ORIGINAL_FILE requests for the binder set by init(). Every create
 * result is reported through handleCreateFileResponse.
 */
public class FileImportInteractorImpl implements FileImportInteractor {
    private static final String TAG = "FileImportInteractorImpl";
    /**
     * Target binder. It is null until init() runs, and each create or upload method checks it
     * before building anything.
     */
    private BinderObject binderObject;
    /**
     * Taken from SdkFactory when the instance is constructed. It sends every request and answers
     * the per-binder notification question.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();

    @Override
    public void init(BinderObject binder) {
        // Replaces the target binder. Requests already sent keep the object id they copied, so
        // their replies are unaffected.
        this.binderObject = binder;
    }

    @Override
    public void createPdfFile(BinderFolder parent, String path, String fileName, long width,
            long height, String thumbnail, String originThumb, boolean suppressFeed,
            final Interactor.Callback<BinderFile> callback) {
        // Both checks run before a request object exists, so a rejected call sends nothing.
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        // When notifications are off for this binder the request is marked silent. Otherwise the
        // silent flag is never touched.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        request.setReportProgress(true);
        request.addDataItem("type", "pdf");
        request.addDataItem("path", path);
        // A null name is sent as an empty string, so the name key is present in every pdf request.
        request.addDataItem("name", fileName != null ? fileName : "");
        // Without a parent, no item id is set on the request.
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        // The spelling supress_feed is used by every request in this class. Changing it here alone
        // would make pdf creates differ from the rest.
        request.addOptionItem("supress_feed", suppressFeed);
        Log.i(TAG, "createPdfFile(), req={}", request);
        // The value returned by sendRequest is dropped here, while createVideoFile and
        // createImageFile return it.
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Passes the object id stored on the request instead of reading binderObject
                // again.
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    @Override
    public void createClipFile(BinderFolder parent, String path, String fileName, long width,
            long height, String origThumb, String thumbnail, long duration, boolean supressFeed,
            final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        request.setReportProgress(true);
        // Clip content goes out as type note. Apart from that type, the data matches
        // createVideoFile key for key.
        request.addDataItem("type", "note");
        request.addDataItem("path", path);
        request.addDataItem("name", fileName != null ? fileName : "");
        // The thumbnail and background paths are added only when they pass the StringUtils.isNotEmpty
        // check. Otherwise the keys are left out.
        if (StringUtils.isNotEmpty(thumbnail)) {
            request.addDataItem("thumbnail_path", thumbnail);
        }
        if (StringUtils.isNotEmpty(origThumb)) {
            request.addDataItem("background_path", origThumb);
        }
        // Width, height and duration are sent exactly as given, zero included, with no defaults.
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("media_length", duration);
        // The parent folder is applied after the data items, and only when one is given.
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createClipFile(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    /**
     * Builds the same data as createClipFile but with type video, and returns the SDK's response
     * object to the caller.
     */
    @Override
    public JsonResponse createVideoFile(BinderFolder parent, String path, String fileName,
            long width, long height, String originThumb, String thumbnail, long duration,
            boolean supressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        request.setReportProgress(true);
        request.addDataItem("type", "video");
        request.addDataItem("path", path);
        request.addDataItem("name", fileName != null ? fileName : "");
        // Mind the parameter order: thumbnail feeds thumbnail_path and originThumb feeds
        // background_path.
        if (StringUtils.isNotEmpty(thumbnail)) {
            request.addDataItem("thumbnail_path", thumbnail);
        }
        if (StringUtils.isNotEmpty(originThumb)) {
            request.addDataItem("background_path", originThumb);
        }
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("media_length", duration);
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createVideoFile(), req={}", request);
        return binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    @Override
    public void createWebFile(BinderFolder parent, String url, String fileName, int width,
            int height, String thumbnail, boolean supressFeed,
            final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // A null or empty url is rejected before anything is built.
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        // Web files request no progress reporting, and the url is sent under the path key.
        request.addDataItem("type", "web");
        request.addDataItem("path", url);
        request.addDataItem("name", fileName != null ? fileName : "");
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createWebFile(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    /**
     * Image files send their size before the path and use original_path for the full-size copy.
     */
    @Override
    public JsonResponse createImageFile(BinderFolder parent, String path, String fileName,
            long width, long height, String thumbnail, String originThumb, boolean suppressFeed,
            final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        // Progress reporting is requested, as for pdf, clip and video files.
        request.setReportProgress(true);
        request.addDataItem("type", "image");
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("path", path);
        request.addDataItem("name", fileName != null ? fileName : "");
        // The thumbnail is added only when it does not pass the StringUtils.isEmpty check.
        if (!StringUtils.isEmpty(thumbnail)) {
            request.addDataItem("thumbnail_path", thumbnail);
        }
        if (parent != null)
            request.setItemId(parent.getId());
        // The full-size image path goes under original_path, not the background_path key used by
        // clip, video and audio. It is left out when empty.
        if (!StringUtils.isEmpty(originThumb)) {
            request.addDataItem("original_path", originThumb);
        }
        request.addOptionItem("supress_feed", suppressFeed);
        Log.i(TAG, "createImageFile(), req={}", request);
        return binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    @Override
    public JsonResponse createUrlFile(BinderFolder parent, String url, String fileName,
            boolean supressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        // Url files carry their address under a url key rather than path, and request no progress.
        request.addDataItem("type", "url");
        request.addDataItem("url", url);
        // Unlike the other creators, a null or empty name leaves the name key out instead of
        // sending an empty string.
        if (!StringUtils.isEmpty(fileName))
            request.addDataItem("name", fileName);
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createUrlFile(), req={}", request);
        return binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    @Override
    public JsonResponse createLocationFile(BinderFolder parent, String text, String caption,
            long longitude, long latitude, String location, Map<String, String> subtext,
            boolean supressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // text is required because it is sent as the path of the location file.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        request.addDataItem("type", "geo_location");
        request.addDataItem("path", text);
        request.addDataItem("name", caption != null ? caption : "");
        // Coordinates travel in the width and height keys, with longitude in width and latitude in
        // height. Both are long parameters, so only whole numbers reach the request.
        request.addDataItem("width", longitude);
        request.addDataItem("height", latitude);
        // A non-empty location string is sent as the thumbnail path.
        if (StringUtils.isNotEmpty(location))
            request.addDataItem("thumbnail_path", location);
        // Each map entry becomes one tag object. For example, a map holding a=b gives
        // [{"name":"a","string_value":"b"}].
        if (subtext != null) {
            List<JSONObject> subitems = new ArrayList<JSONObject>();
            Set<String> keys = subtext.keySet();
            // A JSONException ends the loop and is only printed. Tags gathered before it are still
            // sent.
            try {
                for (String key : keys) {
                    JSONObject subitem = new JSONObject();
                    subitem.put("name", key);
                    subitem.put("string_value", subtext.get(key));
                    subitems.add(subitem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty map still adds an empty tags list, while a null map leaves the tags key
            // out.
            request.addDataItem("tags", subitems);
        }

        if (parent != null) {
            request.setItemId(parent.getId());
        }

        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createLocationFile(), req={}", request);
        return binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    @Override
    public JsonResponse uploadResourceFile(BinderFolder parent, String path, String fileName,
            boolean supressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        // The upload ids are fetched first: generateUploadFileFeed writes them into this feed from
        // its response listener.
        UploadFileFeed feed = new UploadFileFeed();
        generateUploadFileFeed(feed);
        // The fields read from here on are whatever the listener has set by the time
        // generateUploadFileFeed returns.
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.mFeedId,
                feed.mFileId);
        // Both ids are required. If either one fails the StringUtils.isEmpty check, no upload request is
        // sent and null is returned.
        if (StringUtils.isEmpty(feed.mFeedId) || StringUtils.isEmpty(feed.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return null;
        }
        // The upload request carries both fetched ids. Unlike CREATE_FILE requests, it has no type
        // key and is never marked silent.
        JsonRequest request = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        request.setReportProgress(true);
        request.addDataItem("path", path);
        request.addDataItem("name", fileName != null ? fileName : "");
        request.addDataItem("upload_id", feed.mFeedId);
        request.addDataItem("upload_file_id", feed.mFileId);
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "uploadResourceFile(), req={}", request);
        return binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Upload replies use the same handler, so a successful upload also yields a
                // BinderFile built from file_id.
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    /**
     * Sends GET_UPLOAD_FEED_ID for the current binder. A successful reply with data copies
     * upload_feed_id and upload_file_id into the caller's feed.
     */
    @Override
    public void generateUploadFileFeed(final UploadFileFeed feed) {
        // A null feed is only logged, and no request is sent.
        if (feed == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }
        JsonRequest request = new JsonRequest("GET_UPLOAD_FEED_ID");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        Log.i(TAG, "generateUploadFileFeed(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                // Non-success replies change nothing, so the feed keeps whatever values it had
                // before.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = resp.getDatas(); // object:{}
                    if (datas != null) {
                        // Both fields are overwritten together from the same data object, and the
                        // caller checks each one with StringUtils.isEmpty.
                        feed.mFeedId = datas.stringValueWithKey("upload_feed_id");
                        feed.mFileId = datas.stringValueWithKey("upload_file_id");
                    }
                }
            }
        });
    }

    @Override
    public void createWhiteboardFile(BinderFolder parent, int width, int height,
            String name, boolean supressFeed, final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        // No path is needed. A whiteboard is described by its size and name alone.
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        request.addDataItem("type", "whiteboard");
        // Zero width or height falls back to 768 or 1024 on its own. For example, width 0 and
        // height 600 send 768 and 600. Non-zero values, negatives included, are sent unchanged.
        request.addDataItem("width", width != 0 ? width : 768);
        request.addDataItem("height", height != 0 ? height : 1024);
        request.addDataItem("name", name != null ? name : "");
        if (parent != null)
            request.setItemId(parent.getId());
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createWhiteboardFile(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }

    /**
     * Maps a reply to the callback. SUCCESS calls onCompleted, ERROR calls onError with the
     * reply's code and description, and any other code type makes no call at all.
     */
    private void handleCreateFileResponse(JsonResponse resp, String objectId,
            final Interactor.Callback<BinderFile> callback) {
        Log.d(TAG, "handleCreateFileResponse(), response={}", resp);
        JsonResponse.ResponseCodeType type = resp.getCodeType();
        if (type == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = resp.getDatas(); // object:{}
            // binderFile stays null when the data or the id is missing, so onCompleted can receive
            // null even on success.
            BinderFile binderFile = null;
            if (datas != null) {
                // file_id comes in two shapes: an array whose first entry holds item_id, or a
                // plain string. For example, {file_id:[{item_id:"F1"}]} and {file_id:"F1"} both
                // give F1.
                List<JsonResponseData> subitem = datas.datasWithKey("file_id"); // array:[]
                String fileId = null;
                // A non-empty array takes priority. A null or empty array falls back to reading
                // file_id as a string.
                if (subitem != null && !subitem.isEmpty()) {
                    JsonResponseData file = subitem.get(0);
                    // A null first entry leaves fileId null, which gives a null result.
                    if (file != null)
                        fileId = file.stringValueWithKey("item_id");
                } else {
                    fileId = datas.stringValueWithKey("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
                // An empty or null id produces no BinderFile rather than one with a blank id.
                if (!StringUtils.isEmpty(fileId)) {
                    binderFile = new BinderFile();
                    binderFile.setId(fileId);
                    // The file is tied to the binder held when the request was built.
                    binderFile.setObjectId(objectId);
                }
            }
            // A null callback makes the result disappear silently. The same holds for the error
            // branch.
            if (callback != null) {
                callback.onCompleted(binderFile);
            }
        } else if (type == JsonResponse.ResponseCodeType.ERROR) {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    @Override
    public void createAudioFile(BinderFolder parent, String path, String fileName, long width,
            long height, String origThumb, String thumbnail, long duration, boolean supressFeed,
            final Interactor.Callback<BinderFile> callback) {
        if (binderObject == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if (StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        JsonRequest request = new JsonRequest("CREATE_FILE");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId()))
            request.setSilent(true);
        // Audio is built like clip and video but with type audio and without progress reporting.
        request.addDataItem("type", "audio");
        request.addDataItem("path", path);
        request.addDataItem("name", fileName != null ? fileName : "");
        if (StringUtils.isNotEmpty(thumbnail)) {
            request.addDataItem("thumbnail_path", thumbnail);
        }
        if (StringUtils.isNotEmpty(origThumb)) {
            request.addDataItem("background_path", origThumb);
        }
        // Width, height and media_length are sent for audio too, exactly as given.
        request.addDataItem("width", width);
        request.addDataItem("height", height);
        request.addDataItem("media_length", duration);
        if (parent != null) {
            request.setItemId(parent.getId());
        }
        request.addOptionItem("supress_feed", supressFeed);
        Log.i(TAG, "createAudioFile(), req={}", request);
        binderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {

            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                handleCreateFileResponse(resp, request.getObjectId(), callback);
            }
        });
    }
}
