// Part of the IM replacement (see V2TIMManager): the logged-in user's conversations. A deleted one
// comes back with its next message.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    /** The shown conversations of the type (0: all), newest first. */
    private List<V2TIMConversation> shown(int type) {
        List<V2TIMConversation> result = new ArrayList<>();
        for (V2TIMConversation conversation : V2TIMManager.getInstance().conversations(V2TIMManager.getInstance().loginUser).values()) {
            if (!conversation.deleted && conversation.lastMessage != null && (type == 0 || conversation.type == type)) {
                result.add(conversation);
            }
        }
        result.sort((a, b) -> Long.compare(b.orderKey, a.orderKey));
        return result;
    }

    private V2TIMConversation find(String conversationID) throws V2TIMManager.Failure {
        V2TIMConversation conversation = V2TIMManager.getInstance().conversations(V2TIMManager.getInstance().loginUser).get(conversationID);
        if (conversation == null || conversation.deleted) {
            throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, "no conversation " + conversationID);
        }
        return conversation;
    }

    private void delete(String conversationID, boolean clearMessage) throws V2TIMManager.Failure {
        V2TIMConversation conversation = find(conversationID);
        conversation.deleted = true;
        conversation.unreadCount = 0;
        if (clearMessage) {
            conversation.messages.clear();
            conversation.lastMessage = null;
        }
    }

    private long unreadCount(int type) {
        long total = 0;
        for (V2TIMConversation conversation : shown(type)) {
            total += conversation.unreadCount;
        }
        return total;
    }

    public void getConversationListByFilter(V2TIMConversationListFilter filter, long nextSeq, int count,
                                            V2TIMValueCallback<V2TIMConversationResult> callback) {
        V2TIMManager.answer(callback, () -> {
            List<V2TIMConversation> shown = shown(filter.conversationType);
            // nextSeq works as an offset into the newest-first list, so nextSeq 20 and count 10 of
            // 25 conversations give entries 20 to 24; in the IM SDK, nextSeq is the cursor from
            // the previous page's result.
            int from = (int) Math.min(nextSeq, shown.size());
            return new V2TIMConversationResult(shown.subList(from, (int) Math.min(shown.size(), from + (long) count)));
        });
    }

    public void deleteConversation(String conversationID, V2TIMCallback callback) {
        V2TIMManager.answer(callback, () -> {
            delete(conversationID, false);
            return null;
        });
    }

    /** Deletes each conversation, and its messages when asked; the result tells each one's outcome. */
    public void deleteConversationList(List<String> conversationIDList, boolean clearMessage,
                                       V2TIMValueCallback<List<V2TIMConversationOperationResult>> callback) {
        V2TIMManager.answer(callback, () -> {
            List<V2TIMConversationOperationResult> results = new ArrayList<>();
            for (String conversationID : conversationIDList) {
                try {
                    delete(conversationID, clearMessage);
                    results.add(new V2TIMConversationOperationResult(conversationID, 0));
                } catch (V2TIMManager.Failure e) {
                    results.add(new V2TIMConversationOperationResult(conversationID, e.code));
                }
            }
            return results;
        });
    }

    public void cleanConversationUnreadMessageCount(String conversationID, long cleanTimestamp, long cleanSequence, V2TIMCallback callback) {
        // cleanTimestamp and cleanSequence are ignored and the whole count goes to zero, where the
        // IM SDK clears only up to the given time or sequence.
        V2TIMManager.answer(callback, () -> find(conversationID).unreadCount = 0);
    }

    public void getUnreadMessageCountByFilter(V2TIMConversationListFilter filter, V2TIMValueCallback<Long> callback) {
        V2TIMManager.answer(callback, () -> unreadCount(filter.conversationType));
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        V2TIMManager.answer(callback, () -> unreadCount(0));
    }
}
