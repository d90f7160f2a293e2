/*
 * Bridges JS upload requests to the Alibaba Cloud VOD upload SDK. uploadVod queues a file and
 * records its auth, address and promise in static maps keyed by file path. The single static
 * CALLBACK, registered on the shared client in initialize, consumes those entries. When a file
 * starts, it attaches that file's credentials. When the file ends, it resolves or rejects the
 * promise. The constructor must create the client before initialize registers the callback.
 */
package com.evtaria.upload;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class VodUploadModule extends ReactContextBaseJavaModule {
    private static ReactApplicationContext reactContext = null;

    /**
     * Shared by every module instance, and each constructor replaces it with a new client.
     */
    private static VODUploadClient sUploader;

    // Each call's auth, address and promise, by file path.
    private static final HashMap<String, String> sUploadAuths = new HashMap<>();
    private static final HashMap<String, String> sUploadAddresses = new HashMap<>();
    private static final HashMap<String, Promise> sPromises = new HashMap<>();


    public VodUploadModule(ReactApplicationContext reactContext) {
        super(reactContext);
        VodUploadModule.reactContext = reactContext;  //得到ReactApplicationContext对象
        sUploader = new VODUploadClientImpl(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The callback has to be registered before any uploadVod call starts the client.
        sUploader.init(CALLBACK);
    }

    @ReactMethod
    public void uploadVod(final String uploadAuth, final String uploadAddress, ReadableMap data, final Promise promise) {
        // "uri" and "name" must be present or toString throws.
        HashMap<String, Object> params = data.toHashMap();
        // The path doubles as the map key. A second call with the same path replaces the first
        // call's auth, address and promise, so only the later call's promise is ever settled.
        String filePath = params.get("uri").toString();
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(params.get("name").toString());
        // Stored by file path, so the callbacks of each file act on the call that added it.
        sUploadAuths.put(filePath, uploadAuth);
        sUploadAddresses.put(filePath, uploadAddress);
        sPromises.put(filePath, promise);
        sUploader.addFile(filePath, vodInfo);
        // Called on every request, so files added while an upload is running simply join the
        // client's queue.
        sUploader.start();
    }

    /**
     * A single static instance serves every file, and it tells files apart only by path.
     */
    private static final VODUploadCallback CALLBACK = new VODUploadCallback() {
        @Override
        public void onUploadStarted(UploadFileInfo uploadFileInfo) {
            // Removing the entries at start keeps the maps from growing with finished uploads.
            super.onUploadStarted(uploadFileInfo);
            // Credentials are attached when each file starts, using the values of its own call.
            sUploader.setUploadAuthAndAddress(uploadFileInfo, sUploadAuths.remove(uploadFileInfo.getFilePath()),
                    sUploadAddresses.remove(uploadFileInfo.getFilePath()));
        }

        @Override
        public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
            super.onUploadSucceed(uploadFileInfo);
            // remove both fetches and deletes the promise, so each promise is settled once.
            sPromises.remove(uploadFileInfo.getFilePath()).resolve(null);
        }

        @Override
        public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
            super.onUploadFailed(uploadFileInfo, code, message);
            sPromises.remove(uploadFileInfo.getFilePath()).reject(code, message);
        }

        @Override
        public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
            // Progress is not forwarded to JS.
            super.onUploadProgress(uploadFileInfo, uploadedSize, totalSize);
        }

        @Override
        public void onUploadTokenExpired() {
            // Only the base behaviour runs, and no fresh auth is supplied here.
            super.onUploadTokenExpired();
        }

        @Override
        public void onUploadRetry(String code, String message) {
            super.onUploadRetry(code, message);
        }

        @Override
        public void onUploadRetryResume() {
            super.onUploadRetryResume();
        }

    };


    @Override
    public String getName() {
        // The name JS uses to reach this module through NativeModules.
        return "AliUploadManager";
    }
}
