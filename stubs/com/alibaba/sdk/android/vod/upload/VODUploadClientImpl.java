// Small working replacement for the Aliyun VOD upload SDK's client and its storage server: each file
// is stored into a local folder, the upload address's Endpoint given as a file: URL.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final List<UploadFileInfo> mWaiting = new ArrayList<>();
    private VODUploadCallback mCallback;
    private String mUploadAuth;
    private String mUploadAddress;

    public VODUploadClientImpl(Context context) {
    }

    @Override
    public void init(VODUploadCallback callback) {
        mCallback = callback;
    }

    @Override
    public void addFile(String filePath, VodInfo vodInfo) {
        mWaiting.add(new UploadFileInfo(filePath, vodInfo));
    }

    /** Uploads the files not tried yet, one after the other. */
    @Override
    public void start() {
        // Uploads run one by one on the caller's thread, so every callback fires before start
        // returns; the Aliyun client uploads in the background.
        while (!mWaiting.isEmpty()) {
            UploadFileInfo info = mWaiting.remove(0);
            mUploadAuth = null;
            mUploadAddress = null;
            mCallback.onUploadStarted(info);
            File file = new File(info.getFilePath());
            if (!file.isFile()) {
                mCallback.onUploadFailed(info, "FileNotExist", "no file at " + info.getFilePath());
            } else if (mUploadAuth == null || mUploadAuth.isEmpty() || mUploadAddress == null || mUploadAddress.isEmpty()) {
                mCallback.onUploadFailed(info, "InvalidArgument", "the upload auth and address are required");
            } else {
                upload(info, file);
            }
        }
    }

    @Override
    public void setUploadAuthAndAddress(UploadFileInfo uploadFileInfo, String uploadAuth, String uploadAddress) {
        mUploadAuth = uploadAuth;
        mUploadAddress = uploadAddress;
    }

    /** The address is Base64 of a JSON object with Endpoint, Bucket and FileName. */
    private void upload(UploadFileInfo info, File file) {
        File target;
        try {
            JSONObject address = new JSONObject(new String(Base64.decode(mUploadAddress, Base64.DEFAULT), StandardCharsets.UTF_8));
            // URI.create with File(URI) accepts only a file: URI here, so an https Endpoint fails
            // as InvalidUploadAddress instead of being uploaded to.
            File endpoint = new File(URI.create(address.getString("Endpoint")));
            if (!endpoint.isDirectory()) {
                throw new IllegalArgumentException("no folder at " + endpoint);
            }
            target = new File(new File(endpoint, address.getString("Bucket")), address.getString("FileName"));
        } catch (Exception e) {
            mCallback.onUploadFailed(info, "InvalidUploadAddress", "cannot read the upload address: " + e.getMessage());
            return;
        }
        try {
            target.getParentFile().mkdirs();
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            mCallback.onUploadFailed(info, "UploadFailed", e.toString());
            return;
        }
        mCallback.onUploadProgress(info, file.length(), file.length());
        mCallback.onUploadSucceed(info);
    }
}
