// Small working replacement for the Tencent IM SDK and its server, whose native code and cloud can't
// run here: one in-process IM service that keeps accounts, groups, conversations and messages in
// memory. Sign-in is not rebuilt: login takes any non-empty userID and userSig. Each initSDK starts
// the service anew from the properties file that the system property "tim.data" names:
//   user.<userID>.<field>=<custom profile field>
//   group.<groupID>.name / .faceUrl / .createTime / .members=<userID>,<userID>,...
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps every account, group, conversation and message in this single instance's maps, and the
 * message manager reaches them through the package-private answer, requireGroup, stamp and deliver
 * helpers. Nothing reaches a server or outlives the next initSDK, which reloads the file and drops
 * all conversations and messages, unlike the SDK, whose history is held on the server.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_SDK_NOT_INITIALIZED = 6013;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_NOT_GROUP_MEMBER = 10007;
    static final int ERR_GROUP_NOT_FOUND = 10010;

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMMessageManager sMessageManager = new V2TIMMessageManager();
    private static final V2TIMConversationManager sConversationManager = new V2TIMConversationManager();
    private static final V2TIMGroupManager sGroupManager = new V2TIMGroupManager();

    private final Set<V2TIMSDKListener> mSDKListeners = new LinkedHashSet<>();
    final Set<V2TIMGroupListener> groupListeners = new LinkedHashSet<>();
    private boolean mInitialized;
    String loginUser;
    final Map<String, V2TIMUserFullInfo> users = new TreeMap<>();
    final Map<String, V2TIMGroupInfo> groups = new TreeMap<>();
    /** Each user's conversations by ID. */
    private final Map<String, Map<String, V2TIMConversation>> mConversations = new TreeMap<>();
    private long mOrderKey;
    private int mMessageCount;

    /** A call's failure, handed to its callback's onError. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    interface Call<T> {
        T run() throws Failure;
    }

    /** Runs a call that needs a login and hands its result or failure to the callback. */
    static <T> void answer(V2TIMValueCallback<T> callback, Call<? extends T> call) {
        try {
            sInstance.requireLogin();
            // The callback runs on the calling thread before the API method returns, unlike the
            // SDK, which answers later, after its server has replied.
            callback.onSuccess(call.run());
        } catch (Failure e) {
            callback.onError(e.code, e.getMessage());
        }
    }

    static void answer(V2TIMCallback callback, Call<?> call) {
        answer(new V2TIMValueCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError(code, desc);
            }
        }, call);
    }

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMMessageManager getMessageManager() {
        return sMessageManager;
    }

    public static V2TIMConversationManager getConversationManager() {
        return sConversationManager;
    }

    public static V2TIMGroupManager getGroupManager() {
        return sGroupManager;
    }

    /** The connection's events reach the SDK listeners on the main looper. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config) {
        // The context and config are ignored, and connecting succeeds at once without any network,
        // unlike the SDK, which uses the context to start up and connects to its server.
        Handler main = new Handler(Looper.getMainLooper());
        if (sdkAppID <= 0) {
            main.post(() -> {
                for (V2TIMSDKListener listener : new ArrayList<>(mSDKListeners)) {
                    listener.onConnectFailed(ERR_INVALID_PARAMETERS, "invalid sdkAppID " + sdkAppID);
                }
            });
            return false;
        }
        load(System.getProperty("tim.data"));
        mInitialized = true;
        main.post(() -> {
            for (V2TIMSDKListener listener : new ArrayList<>(mSDKListeners)) {
                listener.onConnecting();
                listener.onConnectSuccess();
            }
        });
        return true;
    }

    private void load(String path) {
        users.clear();
        groups.clear();
        mConversations.clear();
        loginUser = null;
        mMessageCount = 0;
        mOrderKey = 0;
        if (path == null) {
            return;
        }
        Properties data = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            data.load(reader);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : data.stringPropertyNames()) {
            String[] parts = key.split("\\.", 3);
            String value = data.getProperty(key);
            if (parts.length < 3) {
                continue;
            }
            if (parts[0].equals("user")) {
                users.computeIfAbsent(parts[1], V2TIMUserFullInfo::new).getCustomInfo().put(parts[2], value.getBytes(StandardCharsets.UTF_8));
            } else if (parts[0].equals("group")) {
                V2TIMGroupInfo group = groups.computeIfAbsent(parts[1], V2TIMGroupInfo::new);
                switch (parts[2]) {
                    case "name":
                        group.groupName = value;
                        break;
                    case "faceUrl":
                        group.faceUrl = value;
                        break;
                    case "createTime":
                        group.createTime = Long.parseLong(value);
                        break;
                    case "members":
                        group.members.addAll(Arrays.asList(value.split("\\s*,\\s*")));
                        break;
                }
            }
        }
    }

    public void unInitSDK() {
        loginUser = null;
        mInitialized = false;
    }

    public void addIMSDKListener(V2TIMSDKListener listener) {
        mSDKListeners.add(listener);
    }

    public void removeIMSDKListener(V2TIMSDKListener listener) {
        mSDKListeners.remove(listener);
    }

    public void addGroupListener(V2TIMGroupListener listener) {
        groupListeners.add(listener);
    }

    public void removeGroupListener(V2TIMGroupListener listener) {
        groupListeners.remove(listener);
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (!mInitialized) {
            callback.onError(ERR_SDK_NOT_INITIALIZED, "the SDK is not initialized");
        } else if (userID == null || userID.isEmpty() || userSig == null || userSig.isEmpty()) {
            callback.onError(ERR_INVALID_PARAMETERS, "userID and userSig are required");
        } else {
            loginUser = userID;
            callback.onSuccess();
        }
    }

    public void logout(V2TIMCallback callback) {
        // Logging out requires a login first, so a second logout reports ERR_SDK_NOT_LOGGED_IN
        // instead of succeeding.
        answer(callback, () -> loginUser = null);
    }

    public int getLoginStatus() {
        return loginUser != null ? V2TIM_STATUS_LOGINED : V2TIM_STATUS_LOGOUT;
    }

    /** The known users among the given ones. */
    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        // Unknown IDs are skipped rather than looked up on a server, so the list can be shorter
        // than userIDList.
        answer(callback, () -> {
            List<V2TIMUserFullInfo> result = new ArrayList<>();
            for (String userID : userIDList) {
                if (users.containsKey(userID)) {
                    result.add(users.get(userID));
                }
            }
            return result;
        });
    }

    private void requireLogin() throws Failure {
        if (loginUser == null) {
            throw new Failure(ERR_SDK_NOT_LOGGED_IN, "not logged in");
        }
    }

    V2TIMGroupInfo requireGroup(String groupID) throws Failure {
        V2TIMGroupInfo group = groups.get(groupID);
        if (group == null) {
            throw new Failure(ERR_GROUP_NOT_FOUND, "no group " + groupID);
        }
        return group;
    }

    /** The user's conversations by ID. */
    Map<String, V2TIMConversation> conversations(String user) {
        return mConversations.computeIfAbsent(user, key -> new LinkedHashMap<>());
    }

    /** The users that a message goes to: the peer, or the group's members. */
    List<String> receivers(V2TIMMessage message) {
        return message.groupID != null ? groups.get(message.groupID).members : Collections.singletonList(message.receiver);
    }

    /** Gives a message of the logged-in user an ID, the sender, a timestamp and the sent status. */
    void stamp(V2TIMMessage message) {
        message.msgID = "msg" + (++mMessageCount);
        message.sender = loginUser;
        message.timestamp = System.currentTimeMillis() / 1000;
        message.status = V2TIMMessage.V2TIM_MSG_STATUS_SEND_SUCC;
    }

    /**
     * Adds a stamped message to the conversations of its sender and receivers, and tells the
     * message listeners when the logged-in user is among its receivers.
     */
    void deliver(V2TIMMessage message) {
        List<String> receivers = receivers(message);
        Set<String> owners = new LinkedHashSet<>();
        owners.add(message.sender);
        owners.addAll(receivers);
        V2TIMGroupInfo group = message.groupID != null ? groups.get(message.groupID) : null;
        for (String owner : owners) {
            String peer = owner.equals(message.sender) ? message.receiver : message.sender;
            String conversationID = group != null ? "group_" + group.getGroupID() : "c2c_" + peer;
            V2TIMConversation conversation = conversations(owner).computeIfAbsent(conversationID, id -> group != null
                    ? new V2TIMConversation(id, V2TIMConversation.V2TIM_GROUP, null, group.getGroupID(), group.getGroupName(), group.getFaceUrl())
                    : new V2TIMConversation(id, V2TIMConversation.V2TIM_C2C, peer, null, peer, null));
            conversation.messages.add(message);
            conversation.lastMessage = message;
            conversation.orderKey = ++mOrderKey;
            conversation.deleted = false;
            if (!owner.equals(message.sender)) {
                conversation.unreadCount++;
            }
        }
        if (receivers.contains(loginUser)) {
            sMessageManager.notifyNewMessage(message);
        }
    }
}
