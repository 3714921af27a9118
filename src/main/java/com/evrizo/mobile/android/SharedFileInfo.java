package com.evrizo.mobile.android;

/**
 * A shared file copied for upload: the path of the copy and its content type. The path is null
 * when the file could not be read.
 */
public class SharedFileInfo {
    private final String filePath;
    private final String contentType;

    public SharedFileInfo(String filePath, String contentType) {
        this.filePath = filePath;
        this.contentType = contentType;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getContentType() {
        return contentType;
    }
}
