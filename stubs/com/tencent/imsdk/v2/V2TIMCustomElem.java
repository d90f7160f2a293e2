// Part of the IM replacement (see V2TIMManager): custom data. No call here creates one.
package com.tencent.imsdk.v2;

public class V2TIMCustomElem {
    private byte[] data;

    public byte[] getData() {
        return data;
    }
}
