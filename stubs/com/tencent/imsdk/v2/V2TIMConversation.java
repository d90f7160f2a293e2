// Part of the IM replacement (see V2TIMManager): one user's conversation with a peer or a group, and its messages.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private final String conversationID;
    /**
     * No getType exposes this, unlike the IM SDK's V2TIMConversation, so code outside the package
     * can't read it.
     */
    final int type;
    private final String userID;
    private final String groupID;
    private final String showName;
    private final String faceUrl;
    int unreadCount;
    long orderKey;
    V2TIMMessage lastMessage;
    /** Oldest first. */
    final List<V2TIMMessage> messages = new ArrayList<>();
    boolean deleted;

    V2TIMConversation(String conversationID, int type, String userID, String groupID, String showName, String faceUrl) {
        this.conversationID = conversationID;
        this.type = type;
        this.userID = userID;
        this.groupID = groupID;
        this.showName = showName;
        this.faceUrl = faceUrl;
    }

    public String getConversationID() {
        return conversationID;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public long getOrderKey() {
        return orderKey;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
