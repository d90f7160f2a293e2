// Part of the IM replacement (see V2TIMManager): an account and its custom profile fields.
package com.tencent.imsdk.v2;

import java.util.HashMap;

public class V2TIMUserFullInfo {
    private final String userID;
    private final HashMap<String, byte[]> customInfo = new HashMap<>();

    V2TIMUserFullInfo(String userID) {
        this.userID = userID;
    }

    public HashMap<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
