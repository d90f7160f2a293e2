// Part of the IM replacement (see V2TIMManager): a face, by its index.
package com.tencent.imsdk.v2;

public class V2TIMFaceElem {
    private final int index;
    private final byte[] data;

    V2TIMFaceElem(int index, byte[] data) {
        this.index = index;
        this.data = data;
    }

    public int getIndex() {
        return index;
    }
}
