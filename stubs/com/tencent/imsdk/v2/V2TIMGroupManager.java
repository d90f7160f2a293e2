// Part of the IM replacement (see V2TIMManager): groups and mutes. A mute is told in the group's
// history by a tips message, and to the group listeners of a member.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class V2TIMGroupManager {
    public void getJoinedGroupList(V2TIMValueCallback<List<V2TIMGroupInfo>> callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMManager.answer(callback, () -> {
            List<V2TIMGroupInfo> joined = new ArrayList<>();
            for (V2TIMGroupInfo group : manager.groups.values()) {
                if (group.members.contains(manager.loginUser)) {
                    joined.add(group);
                }
            }
            return joined;
        });
    }

    /** One result a group; an unknown group's has no group info. */
    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        V2TIMManager.answer(callback, () -> {
            List<V2TIMGroupInfoResult> results = new ArrayList<>();
            for (String groupID : groupIDList) {
                V2TIMGroupInfo group = V2TIMManager.getInstance().groups.get(groupID);
                results.add(new V2TIMGroupInfoResult(group, group != null ? 0 : V2TIMManager.ERR_GROUP_NOT_FOUND));
            }
            return results;
        });
    }

    /** Mutes a member for seconds; 0 lifts the mute. */
    public void muteGroupMember(String groupID, String userID, int seconds, V2TIMCallback callback) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMManager.answer(callback, () -> {
            V2TIMGroupInfo group = manager.requireGroup(groupID);
            if (!group.members.contains(userID)) {
                throw new V2TIMManager.Failure(V2TIMManager.ERR_INVALID_PARAMETERS, userID + " is not a member of " + groupID);
            }
            group.muteUntil.put(userID, System.currentTimeMillis() / 1000 + seconds);
            List<V2TIMGroupMemberChangeInfo> changes = Collections.singletonList(new V2TIMGroupMemberChangeInfo(userID, seconds));
            for (V2TIMGroupListener listener : tell(group, new V2TIMGroupTipsElem(V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE, changes))) {
                listener.onMemberInfoChanged(groupID, changes);
            }
            return null;
        });
    }

    public void muteAllGroupMembers(String groupID, boolean isMute, V2TIMCallback callback) {
        V2TIMManager.answer(callback, () -> {
            V2TIMGroupInfo group = V2TIMManager.getInstance().requireGroup(groupID);
            group.allMuted = isMute;
            for (V2TIMGroupListener listener : tell(group, new V2TIMGroupTipsElem(V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE, Collections.emptyList()))) {
                listener.onAllGroupMembersMuted(groupID, isMute);
            }
            return null;
        });
    }

    /** Adds a tips message to the group's history; gives the group listeners to tell when the logged-in user is a member. */
    private List<V2TIMGroupListener> tell(V2TIMGroupInfo group, V2TIMGroupTipsElem tips) {
        V2TIMManager manager = V2TIMManager.getInstance();
        V2TIMMessage message = new V2TIMMessage(V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS);
        message.groupTipsElem = tips;
        message.groupID = group.getGroupID();
        manager.stamp(message);
        manager.deliver(message);
        return group.members.contains(manager.loginUser) ? new ArrayList<>(manager.groupListeners) : Collections.emptyList();
    }
}
