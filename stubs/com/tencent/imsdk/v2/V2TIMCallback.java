// Part of the IM replacement (see V2TIMManager): a call's outcome.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
