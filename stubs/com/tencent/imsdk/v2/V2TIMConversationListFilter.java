// Part of the IM replacement (see V2TIMManager): which conversations to list.
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    int conversationType;

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }
}
