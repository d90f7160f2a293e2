// Part of the IM replacement (see V2TIMManager): a group's change, told in its history.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupTipsElem {
    public static final int V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE = 7;
    public static final int V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE = 8;

    private final int type;
    private final List<V2TIMGroupMemberChangeInfo> memberChangeInfoList;

    V2TIMGroupTipsElem(int type, List<V2TIMGroupMemberChangeInfo> memberChangeInfoList) {
        this.type = type;
        this.memberChangeInfoList = memberChangeInfoList;
    }

    public int getType() {
        return type;
    }

    public List<V2TIMGroupMemberChangeInfo> getMemberChangeInfoList() {
        return memberChangeInfoList;
    }
}
