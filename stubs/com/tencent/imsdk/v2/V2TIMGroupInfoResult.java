// Part of the IM replacement (see V2TIMManager): a group's info, or none for an unknown group.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfoResult {
    private final V2TIMGroupInfo groupInfo;
    private final int resultCode;

    V2TIMGroupInfoResult(V2TIMGroupInfo groupInfo, int resultCode) {
        this.groupInfo = groupInfo;
        this.resultCode = resultCode;
    }

    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
