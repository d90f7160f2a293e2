// Part of the IM replacement (see V2TIMManager): a sent message's outcome.
package com.tencent.imsdk.v2;

public interface V2TIMSendCallback<T> extends V2TIMValueCallback<T> {
    void onProgress(int progress);
}
