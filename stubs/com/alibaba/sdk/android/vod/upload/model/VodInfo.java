// Stand-in for the Aliyun VOD upload SDK's VodInfo: what is told of the video.
package com.alibaba.sdk.android.vod.upload.model;

public class VodInfo {
    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }
}
