// Part of the IM replacement (see V2TIMManager): a file, told by its name, size, UUID and URL once it is sent.
package com.tencent.imsdk.v2;

public class V2TIMFileElem {
    final String path;
    private final String fileName;
    String uuid;
    String url;
    int fileSize;

    V2TIMFileElem(String path, String fileName) {
        this.path = path;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public String getUUID() {
        return uuid;
    }

    public void getUrl(V2TIMValueCallback<String> callback) {
        if (url == null) {
            callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "the file is not sent");
        } else {
            callback.onSuccess(url);
        }
    }
}
