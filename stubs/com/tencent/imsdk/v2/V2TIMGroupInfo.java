// Part of the IM replacement (see V2TIMManager): a group, its members and its mutes.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class V2TIMGroupInfo {
    private final String groupID;
    String groupName;
    String faceUrl;
    long createTime;
    final List<String> members = new ArrayList<>();
    /** Member to the time, in seconds, when its mute ends. */
    final Map<String, Long> muteUntil = new HashMap<>();
    boolean allMuted;

    V2TIMGroupInfo(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getCreateTime() {
        return createTime;
    }
}
