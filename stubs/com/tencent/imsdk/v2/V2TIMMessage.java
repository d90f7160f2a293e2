// Part of the IM replacement (see V2TIMManager): a message and its element.
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    public static final int V2TIM_PRIORITY_NORMAL = 2;

    public static final int V2TIM_MSG_STATUS_SEND_SUCC = 2;
    public static final int V2TIM_MSG_STATUS_LOCAL_REVOKED = 6;

    final int elemType;
    V2TIMTextElem textElem;
    V2TIMFaceElem faceElem;
    V2TIMImageElem imageElem;
    V2TIMFileElem fileElem;
    V2TIMGroupTipsElem groupTipsElem;
    private String cloudCustomData;
    String msgID;
    String sender;
    /** The receiving user of a one-to-one message. */
    String receiver;
    String groupID;
    long timestamp;
    int status;

    V2TIMMessage(int elemType) {
        this.elemType = elemType;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMFaceElem getFaceElem() {
        return faceElem;
    }

    public V2TIMImageElem getImageElem() {
        return imageElem;
    }

    public V2TIMFileElem getFileElem() {
        return fileElem;
    }

    public V2TIMGroupTipsElem getGroupTipsElem() {
        return groupTipsElem;
    }

    /** No call here creates a custom message. */
    public V2TIMCustomElem getCustomElem() {
        return null;
    }

    public void setCloudCustomData(String data) {
        cloudCustomData = data;
    }

    public String getCloudCustomData() {
        return cloudCustomData;
    }

    public String getMsgID() {
        return msgID;
    }

    public String getSender() {
        return sender;
    }

    /** Accounts have no nick names here. */
    public String getNickName() {
        return null;
    }

    /** The peer of a one-to-one message, seen from the logged-in user; null in a group. */
    public String getUserID() {
        if (groupID != null) {
            return null;
        }
        return sender.equals(V2TIMManager.getInstance().loginUser) ? receiver : sender;
    }

    public String getGroupID() {
        return groupID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getStatus() {
        return status;
    }
}
