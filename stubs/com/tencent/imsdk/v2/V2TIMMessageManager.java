// Part of the IM replacement (see V2TIMManager): messages.
package com.tencent.imsdk.v2;

import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds and sends messages synchronously through V2TIMManager's shared state, so a sent message
 * is already in both sides' conversations when the send callback fires.
 */
public class V2TIMMessageManager {
    private final Set<V2TIMAdvancedMsgListener> mListeners = new LinkedHashSet<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mListeners.add(listener);
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        mListeners.remove(listener);
    }

    void notifyNewMessage(V2TIMMessage message) {
        for (V2TIMAdvancedMsgListener listener : new ArrayList<>(mListeners)) {
            listener.onRecvNewMessage(message);
        }
    }

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_TEXT);
        message.textElem = new V2TIMTextElem(text);
        return message;
    }

    public V2TIMMessage createFaceMessage(int index, byte[] data) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FACE);
        message.faceElem = new V2TIMFaceElem(index, data);
        return message;
    }

    public V2TIMMessage createImageMessage(String imagePath) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE);
        message.imageElem = new V2TIMImageElem(imagePath);
        return message;
    }

    public V2TIMMessage createFileMessage(String filePath, String fileName) {
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_FILE);
        message.fileElem = new V2TIMFileElem(filePath, fileName);
        return message;
    }

    /** Sends to the user, or to the group when groupID is given; the offline push info is not used here. */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority, boolean onlineUserOnly,
                              Object offlinePushInfo, V2TIMSendCallback<V2TIMMessage> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        // onProgress is never called, even for image and file messages, and onSuccess or onError
        // has already run when the message ID is returned.
        V2TIMManager.answer(callback, () -> {
            // priority and onlineUserOnly are ignored, so an online-only message is still stored
            // in history and counted as unread, unlike the SDK, which neither stores nor counts
            // such messages.
            if (groupID != null && !groupID.isEmpty()) {
                if (!manager.requireGroup(groupID).members.contains(manager.loginUser)) {
                    throw new V2TIMManager.Failure(V2TIMManager.ERR_NOT_GROUP_MEMBER, manager.loginUser + " is not a member of " + groupID);
                }
                message.groupID = groupID;
            } else if (receiver != null && !receiver.isEmpty()) {
                message.receiver = receiver;
            } else {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, "a userID or groupID is required");
            }
            File file = new File(message.imageElem != null ? message.imageElem.path : message.fileElem != null ? message.fileElem.path : "");
            if ((message.imageElem != null || message.fileElem != null) && !file.isFile()) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, "no file at " + file);
            }
            manager.stamp(message);
            if (message.imageElem != null) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                message.imageElem.imageList = Collections.singletonList(new V2TIMImageElem.V2TIMImage(
                        message.msgID + "-image", Uri.fromFile(file).toString(), (int) file.length(), bounds.outWidth, bounds.outHeight));
            } else if (message.fileElem != null) {
                message.fileElem.uuid = message.msgID + "-file";
                message.fileElem.url = Uri.fromFile(file).toString();
                message.fileElem.fileSize = (int) file.length();
            }
            manager.deliver(message);
            return message;
        });
        return message.msgID;
    }

    /** The sender's own message only. */
    public void revokeMessage(V2TIMMessage message, V2TIMCallback callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMManager.answer(callback, () -> {
            if (!manager.loginUser.equals(message.sender)) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, "only the sender can revoke " + message.msgID);
            }
            message.status = V2TIMMessage.V2TIM_MSG_STATUS_LOCAL_REVOKED;
            if (manager.receivers(message).contains(manager.loginUser)) {
                for (V2TIMAdvancedMsgListener listener : new ArrayList<>(mListeners)) {
                    listener.onRecvMessageRevoked(message.msgID, manager.users.get(manager.loginUser), "");
                }
            }
            return null;
        });
    }

    /** The conversation's messages, newest first, older than lastMsg when given, at most count. */
    public void getHistoryMessageList(V2TIMMessageListGetOption option, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMManager.answer(callback, () -> {
            // The option's getType is ignored, so this always takes local messages older than
            // lastMsg, whatever type is set.
            String conversationID = option.userID != null ? "c2c_" + option.userID
                    : "group_" + manager.requireGroup(option.groupID).getGroupID();
            V2TIMConversation conversation = manager.conversations(manager.loginUser).get(conversationID);
            List<V2TIMMessage> messages = conversation == null ? Collections.emptyList() : conversation.messages;
            int end = Math.max(0, option.lastMsg == null ? messages.size() : messages.indexOf(option.lastMsg));
            List<V2TIMMessage> result = new ArrayList<>(messages.subList(Math.max(0, end - option.count), end));
            Collections.reverse(result);
            return result;
        });
    }
}
