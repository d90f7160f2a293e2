// Part of the IM replacement (see V2TIMManager): a call's result or error.
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
