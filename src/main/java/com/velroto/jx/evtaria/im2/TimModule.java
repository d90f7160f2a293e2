/*
 * Connects a React Native JavaScript app to the IM SDK as the native module "TXIMUtils". Most
 * exported methods wrap one SDK call and turn its callback into a Promise, which resolves with
 * null, a number, a string or arrays of maps, and rejects with the SDK's numeric code as a string
 * plus its description. Incoming SDK events (new messages, revokes, group changes and connection
 * state) go to JS through the device event emitter in reactContextEmit, using a static context
 * captured in the constructor. init starts the SDK and registers every listener, and unInit tears
 * them down. Lookups by msgID (revoke, file preview, paging) only see messages that
 * getHistoryMessageList has already loaded into the shared cache.
 */
package com.velroto.jx.evtaria.im2;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMConversationListFilter;
import com.tencent.imsdk.v2.V2TIMConversationOperationResult;
import com.tencent.imsdk.v2.V2TIMConversationResult;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMFaceElem;
import com.tencent.imsdk.v2.V2TIMFileElem;
import com.tencent.imsdk.v2.V2TIMGroupChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMGroupListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberChangeInfo;
import com.tencent.imsdk.v2.V2TIMGroupTipsElem;
import com.tencent.imsdk.v2.V2TIMImageElem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageListGetOption;
import com.tencent.imsdk.v2.V2TIMSDKConfig;
import com.tencent.imsdk.v2.V2TIMSDKListener;
import com.tencent.imsdk.v2.V2TIMSendCallback;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * The constructor overwrites the static reactContext, so the static listeners always emit to the
 * context of the most recently built module instance.
 */
public class TimModule extends ReactContextBaseJavaModule {

  /**
   * These strings are the event names that JS subscribes to, so renaming one silently cuts off its
   * JS listeners.
   */
  private static final String SUCCESS = "im.connect.onSuccess";
  private static final String FAIL = "im.connect.onFail";
  private static final String USER_SIG_EXPIRED = "im.connect.onUserSigExpired";
  private static final String KICKED_OFFLINE = "im.connect.onKickedOffline";
  private static final String WAIT = "im.connect.onWait";
  /** The SDK's code for invalid parameters, also given for a msgID that is not in the cache. */
  private static final int ERR_INVALID_PARAMETERS = 6017;

  /**
   * Message and group event names. Each one is emitted by exactly one switch branch or listener
   * callback below.
   */
  private static final String IMAGE_MESSAGE = "im.msg.onRecvImageMessage";
  private static final String FACE_MESSAGE = "im.msg.onRecvFaceMessage";
  private static final String TEXT_MESSAGE = "im.msg.onRecvTextMessage";
  private static final String Revoked_MESSAGE = "im.msg.onRecvMessageRevoked";
  private static final String Group_MESSAGE = "im.msg.onRecvMessageGroup";
  private static final String CUSTOM_MESSAGE = "im.msg.onRecvCustomMessage";

  /**
   * This field is static because the listeners are static fields with no reference to a module
   * instance. It stays null until the first constructor runs, and until then reactContextEmit only
   * logs.
   */
  private static ReactApplicationContext reactContext;
  /**
   * This single shared formatter turns SDK timestamps into local-time strings, using the device's
   * default time zone, for both history and conversation results.
   */
  private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  /**
   * This listener is static and is registered in addEventListener. It maps each new message to one
   * event chosen by its element type. Only text, custom, image and face messages are forwarded;
   * every other type reaches the default branch and is dropped.
   */
  private static final V2TIMAdvancedMsgListener sV2TIMAdvancedMsgListener = new V2TIMAdvancedMsgListener() {
    @Override
    public void onRecvNewMessage(V2TIMMessage v2TIMMessage) {
      super.onRecvNewMessage(v2TIMMessage);
      // Both IDs are forwarded as they are. putString accepts null, which arrives in JS as null,
      // so JS tells the conversation apart by whichever ID is set.
      String groupID = v2TIMMessage.getGroupID();
      String userID = v2TIMMessage.getUserID();
      WritableMap params = Arguments.createMap();
      switch (v2TIMMessage.getElemType()) {
        case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
          String message = v2TIMMessage.getTextElem().getText();
          params.putString("groupID", groupID);
          params.putString("userID", userID);
          params.putString("message", message);
          reactContextEmit(TEXT_MESSAGE, params);
          break;
        case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
          V2TIMCustomElem customElem = v2TIMMessage.getCustomElem();
          // The custom bytes are decoded with the platform default charset, which is UTF-8 on
          // Android. Unlike the other events, this payload is the bare string, with no groupID or
          // userID.
          String customData = new String(customElem.getData());
          reactContextEmit(CUSTOM_MESSAGE, customData);
          break;
        case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
          V2TIMImageElem imageElem = v2TIMMessage.getImageElem();
          // Each entry of the image list becomes one map, and its type field tells the entries
          // apart. History results differ: they report only the first entry, and with width and
          // height instead.
          List<V2TIMImageElem.V2TIMImage> v2TIMImages = imageElem.getImageList();
          WritableArray imageArray = Arguments.createArray();
          for (V2TIMImageElem.V2TIMImage v2TIMImage : v2TIMImages) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt("size", v2TIMImage.getSize());
            writableMap.putInt("type", v2TIMImage.getType());
            writableMap.putString("url", v2TIMImage.getUrl());
            writableMap.putString("uuid", v2TIMImage.getUUID());
            imageArray.pushMap(writableMap);
          }
          params.putString("groupID", groupID);
          params.putString("userID", userID);
          params.putArray("message", imageArray);
          reactContextEmit(IMAGE_MESSAGE, params);
          break;
        case V2TIMMessage.V2TIM_ELEM_TYPE_FACE:
          V2TIMFaceElem faceElem = v2TIMMessage.getFaceElem();
          // Only the face index reaches JS, so sender and receiver must agree on what each index
          // shows.
          int index = faceElem.getIndex();
          params.putString("groupID", groupID);
          params.putString("userID", userID);
          params.putInt("message", index);
          reactContextEmit(FACE_MESSAGE, params);
          break;
        default:
          break;
      }
    }



    @Override
    public void onRecvMessageRevoked(String msgID, V2TIMUserFullInfo operateUser, String reason) {
      WritableMap params = Arguments.createMap();
      params.putString("msgID", msgID);
      reactContextEmit(Revoked_MESSAGE, params);
    }
  };

  /**
   * All three callbacks emit the same event carrying only the groupID, so JS learns which group
   * changed but not what changed.
   */
  private static final V2TIMGroupListener v2TIMGroupListener = new V2TIMGroupListener() {
    @Override
    public void onMemberInfoChanged(String groupID, List<V2TIMGroupMemberChangeInfo> v2TIMGroupMemberChangeInfoList) {
      WritableMap params = Arguments.createMap();
      params.putString("groupID", groupID);
      reactContextEmit(Group_MESSAGE, params);
    }

    @Override
    public void onAllGroupMembersMuted(String groupID, boolean isMute) {
      WritableMap params = Arguments.createMap();
      params.putString("groupID", groupID);
      reactContextEmit(Group_MESSAGE, params);
    }

    @Override
    public void onGroupInfoChanged(String groupID, List<V2TIMGroupChangeInfo> changeInfos) {
      WritableMap params = Arguments.createMap();
      params.putString("groupID", groupID);
      reactContextEmit(Group_MESSAGE, params);
    }
  };

  /**
   * Cache of the last history pages, keyed by msgID on lookup. It stays empty until
   * getHistoryMessageList first succeeds. revokeMessage, previewFile and paging with lastMsgID all
   * search it, so they can only find messages that a history call has already returned, and reject
   * any other msgID.
   */
  private List<V2TIMMessage> lastV2TIMMessages = new ArrayList<>();
  private V2TIMSDKListener imSDKListener;

  /**
   * React Native calls this when it builds the module. Storing the context statically is what lets
   * the static listeners reach JS.
   */
  public TimModule(ReactApplicationContext context) {
    super(context);
    reactContext = context;
  }

  /**
   * JS reaches this module as NativeModules.TXIMUtils, so this string must match the JS side.
   */
  @Override
  public String getName() {
    return "TXIMUtils";
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
  }

  @ReactMethod
  public void init(Integer appId) {
    // The log level is fixed at info; JS supplies only the app ID.
    V2TIMSDKConfig config = new V2TIMSDKConfig();
    config.setLogLevel(V2TIMSDKConfig.V2TIM_LOG_INFO);
    V2TIMManager.getInstance().initSDK(reactContext, appId, config);
    // The listener of an earlier init is replaced, so each event is emitted once. The connection
    // events carry no payload except FAIL.
    V2TIMManager.getInstance().removeIMSDKListener(imSDKListener);
    V2TIMManager.getInstance().addIMSDKListener(imSDKListener = new V2TIMSDKListener() {
      @Override
      public void onConnecting() {
        super.onConnecting();
        reactContextEmit(WAIT, null);
      }

      @Override
      public void onConnectSuccess() {
        super.onConnectSuccess();
        reactContextEmit(SUCCESS, null);
      }

      @Override
      public void onConnectFailed(int code, String error) {
        // The code is sent as a string so JS reads it the same way as the codes in promise
        // rejections.
        super.onConnectFailed(code, error);
        WritableMap writableMap = Arguments.createMap();
        writableMap.putString("errCode", Integer.toString(code));
        writableMap.putString("errMsg", error);
        reactContextEmit(FAIL, writableMap);
      }

      @Override
      public void onKickedOffline() {
        super.onKickedOffline();
        reactContextEmit(KICKED_OFFLINE, null);
      }

      @Override
      public void onUserSigExpired() {
        super.onUserSigExpired();
        reactContextEmit(USER_SIG_EXPIRED, null);
      }
    });
    // This must follow initSDK so the message and group listeners attach to the initialized SDK.
    // Without it, none of the im.msg events are ever emitted.
    addEventListener();
  }

  @ReactMethod
  public void unInit() {
    V2TIMManager.getInstance().unInitSDK();
    removeEventListener();
  }

  @ReactMethod
  public void login(String userID, String userSig, Promise promise) {
    // The promise settles exactly once, from whichever SDK callback fires: with null on success,
    // or with the stringified code on error.
    V2TIMManager.getInstance().login(userID, userSig, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String descr) {
        promise.reject(Integer.toString(code), descr);
      }
    });
  }

  @ReactMethod
  public void logout(Promise promise) {
    V2TIMManager.getInstance().logout(new V2TIMCallback() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String descr) {
        promise.reject(Integer.toString(code), descr);
      }
    });
  }

  // 获取当前登录用户状态
  @ReactMethod
  public void getLoginStatus(Promise promise){
    // The status is sent as a string, not a number, so JS must compare it against string values.
    int loginStatus = V2TIMManager.getInstance().getLoginStatus();
    promise.resolve(Integer.toString(loginStatus));
  }

  @ReactMethod
  public void sendTextMessage(String message, String userID, String groupID, String customData, Promise promise) {
    V2TIMMessage v2TIMMessage =  V2TIMManager.getMessageManager().createTextMessage(message);
    // Cloud custom data is attached only when JS supplies it. History calls later read it back
    // under the customData key, as an empty string when absent.
    if(customData != null) {
      v2TIMMessage.setCloudCustomData(customData);
    }
    // The message goes out at normal priority, not limited to online users, and with no offline
    // push info. The sent message is neither returned nor cached, so revokeMessage cannot find it
    // until a later history call loads it.
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
      // Progress is ignored; JS sees only the final resolve or reject.
      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void sendFaceMessage(Integer index,  String userID, String groupID, String customData, Promise promise) {
    // The face is identified only by its index; the data argument is null, which matches the
    // listener reading only getIndex.
    V2TIMMessage v2TIMMessage =  V2TIMManager.getMessageManager().createFaceMessage(index, null);
    if (customData != null){
      v2TIMMessage.setCloudCustomData(customData);
    }
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {
      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void sendImageMessage(String imagePath, String userID, String groupID, String customData, Promise promise) throws UnsupportedEncodingException {
    // JS passes a percent-encoded path. URLDecoder also turns a plus sign into a space, so
    // "my%20pic+1.jpg" becomes "my pic 1.jpg". UTF-8 is a charset every JVM must support, so the
    // declared exception does not occur for this name.
    String imagePathDecoded = URLDecoder.decode(imagePath, "UTF-8");
    V2TIMMessage v2TIMMessage =  V2TIMManager.getMessageManager().createImageMessage(imagePathDecoded);
    if(customData != null) {
      v2TIMMessage.setCloudCustomData(customData);
    }
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {

      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }


  /**
   * 发送文件消息
   * @param filePath 文件路径
   * @param fileName 文件名
   * @param userID 用户ID
   * @param groupID 群ID
   * @param customData 自定义数据
   * @param promise 回调
   * @throws UnsupportedEncodingException 不支持的编码
   */
  @ReactMethod
  public void sendFileMessage(String filePath, String fileName, String userID, String groupID, String customData, Promise promise) throws UnsupportedEncodingException {
    // The path is decoded the same way as in sendImageMessage, while fileName is passed through as
    // given.
    String filePathDecoded = URLDecoder.decode(filePath, "UTF-8");
    V2TIMMessage v2TIMMessage =  V2TIMManager.getMessageManager().createFileMessage(filePathDecoded, fileName);
    if(customData != null) {
      v2TIMMessage.setCloudCustomData(customData);
    }
    V2TIMManager.getMessageManager().sendMessage(v2TIMMessage, userID, groupID, V2TIMMessage.V2TIM_PRIORITY_NORMAL, false, null, new V2TIMSendCallback<V2TIMMessage>() {

      @Override
      public void onProgress(int progress) {

      }

      @Override
      public void onSuccess(V2TIMMessage message) {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void revokeMessage(String msgID, Promise promise) {
    // This is a linear scan of the cache that takes the first match. Duplicate entries added by
    // repeated paging therefore do not change the result.
    Optional<V2TIMMessage> v2TIMMessage = lastV2TIMMessages.stream().filter(item ->
      item.getMsgID().equals(msgID)
    ).findFirst();
    // An ID that no history call has returned is rejected locally with code 6017, and no request
    // goes to the SDK.
    if (!v2TIMMessage.isPresent()) {
      promise.reject(Integer.toString(ERR_INVALID_PARAMETERS), "message " + msgID + " is not loaded");
      return;
    }
    V2TIMManager.getMessageManager().revokeMessage(v2TIMMessage.get(), new V2TIMCallback() {
      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }

      @Override
      public void onSuccess() {
        promise.resolve(null);
      }
    });
  }

  @ReactMethod
  public void previewFile(String msgID, Promise promise) {
    // Same cache lookup as revokeMessage, but absence is expressed as null instead of an empty
    // Optional.
    V2TIMMessage message = lastV2TIMMessages.stream().filter(item ->
      item.getMsgID().equals(msgID)
    ).findFirst().orElse(null);
    if (message != null) {
      V2TIMFileElem fileElem = message.getFileElem();
      // History results carry the file name, size and uuid but no URL. JS gets the download URL
      // here on demand, asynchronously from the SDK.
      fileElem.getUrl(new V2TIMValueCallback<String>() {
        @Override
        public void onSuccess(String url) {
          promise.resolve(url);
        }

        @Override
        public void onError(int code, String desc) {
          promise.reject(Integer.toString(code),  desc);
        }
      });
    } else {
      promise.reject(Integer.toString(ERR_INVALID_PARAMETERS), "message " + msgID + " is not loaded");
    }
  }

  @ReactMethod
  public void getHistoryMessageList(String lastMsgID, int count, String userID, String groupID, Promise promise){
    final V2TIMMessageListGetOption option = new V2TIMMessageListGetOption();
    // 设置拉取的方向
    option.setGetType(V2TIMMessageListGetOption.V2TIM_GET_CLOUD_OLDER_MSG);
    option.setCount(count);
    if(userID != null){
      option.setUserID(userID);
    } else {
      option.setGroupID(groupID);
    }
    if(lastMsgID != null) {
      Optional<V2TIMMessage> v2TIMMessage = lastV2TIMMessages.stream().filter(item ->
        item.getMsgID().equals(lastMsgID)
      ).findFirst();
      // A paging anchor that is not in the cache ends the call with 6017 before any SDK request,
      // so the cache stays unchanged.
      if (!v2TIMMessage.isPresent()) {
        promise.reject(Integer.toString(ERR_INVALID_PARAMETERS), "message " + lastMsgID + " is not loaded");
        return;
      }
      option.setLastMsg(v2TIMMessage.get());
    }
    V2TIMManager.getMessageManager().getHistoryMessageList(option, new V2TIMValueCallback<List<V2TIMMessage>>() {
      @Override
      public void onSuccess(List<V2TIMMessage> v2TIMMessages) {
        WritableArray messageArray = Arguments.createArray();
        // 首次加载时重置缓存，翻页时追加，以便之后仍能按 msgID 找到前几页的消息
        if(lastMsgID == null) {
          // The list is copied into a new ArrayList, so later appends do not write into the list
          // the SDK handed over.
          lastV2TIMMessages = new ArrayList<>(v2TIMMessages);
        } else {
          // Requesting the same page twice appends its messages twice. Lookups use findFirst, so
          // the extra copies only enlarge the cache.
          lastV2TIMMessages.addAll(v2TIMMessages);
        }
        // Every message becomes a map with the same keys. Missing parts get defaults: an empty
        // string for text, -1 for faceElem, and empty maps for imageElem, fileElem and
        // groupTipsElem. JS can therefore read any key without a null check and use elemType to
        // pick the field that matters.
        for(V2TIMMessage item: v2TIMMessages) {
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("msgID", item.getMsgID());
          writableMap.putString("userID", item.getUserID());
          writableMap.putString("groupID", item.getGroupID());
          // SDK timestamps are in seconds, and format expects milliseconds. The 1000L factor keeps
          // the product in long arithmetic.
          writableMap.putString("timestamp", formatter.format(item.getTimestamp() * 1000L));
          writableMap.putInt("elemType", item.getElemType());
          writableMap.putInt("msgStatus", item.getStatus());
          writableMap.putString("textElem", item.getTextElem() != null ? item.getTextElem().getText() : "");
          writableMap.putInt("faceElem", item.getFaceElem() != null ? item.getFaceElem().getIndex() : -1);
          writableMap.putString("sender", item.getSender() != null ? item.getSender() : "");
          writableMap.putString("nickName", item.getNickName() != null ? item.getNickName() : "");
          writableMap.putString("customData", item.getCloudCustomData() != null ? item.getCloudCustomData() : "");
          // The custom element's bytes are decoded with the platform default charset, matching the
          // live custom-message event.
          writableMap.putString("customElem", item.getCustomElem() != null ? new String(item.getCustomElem().getData()) : "");

          V2TIMImageElem imageElem = item.getImageElem();
          WritableMap imageMap = Arguments.createMap();
          if (imageElem != null) {
            if (imageElem.getImageList() != null) {
              // Only the first entry of the image list is reported, with its size in pixels. The
              // live image event instead sends every entry with size, type and uuid.
              V2TIMImageElem.V2TIMImage v2TIMImage = imageElem.getImageList().get(0);
              if (v2TIMImage != null) {
                imageMap.putString("url", v2TIMImage.getUrl() != null ? v2TIMImage.getUrl() : "");
                imageMap.putInt("width", v2TIMImage.getWidth());
                imageMap.putInt("height", v2TIMImage.getHeight());
              }
            }
          }
          writableMap.putMap("imageElem", imageMap);

          V2TIMFileElem fileElem = item.getFileElem();
          WritableMap fileMap = Arguments.createMap();
          if (fileElem != null) {
            fileMap.putString("fileName",  fileElem.getFileName() != null ? fileElem.getFileName() : "");
            fileMap.putInt("fileSize", fileElem.getFileSize());
            fileMap.putString("uuid", fileElem.getUUID() != null ? fileElem.getUUID() : "");
          }
          writableMap.putMap("fileElem", fileMap);

          WritableMap groupMap = Arguments.createMap();
          V2TIMGroupTipsElem groupTipsElem = item.getGroupTipsElem();
          if (groupTipsElem != null) {
            // Only two tip types are mapped. Any other tip leaves groupMap empty, the same as a
            // message with no tip at all.
            if(groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE) {
              groupMap.putInt("type", V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_GROUP_INFO_CHANGE);
            } else if (groupTipsElem.getType() == V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE) {
              List<V2TIMGroupMemberChangeInfo> groupMemberChangeInfoList = groupTipsElem.getMemberChangeInfoList();
              WritableArray writableArray = Arguments.createArray();
              for(V2TIMGroupMemberChangeInfo v2TIMGroupMemberChangeInfo: groupMemberChangeInfoList) {
                WritableMap groupMemberMap = Arguments.createMap();
                groupMemberMap.putString("userID", v2TIMGroupMemberChangeInfo.getUserID());
                // The cast keeps the low 32 bits of the mute time, so values up to 2147483647 pass
                // through unchanged.
                groupMemberMap.putInt("muteTime", (int)v2TIMGroupMemberChangeInfo.getMuteTime());
                writableArray.pushMap(groupMemberMap);
              }
              groupMap.putArray("memberChanges", writableArray);
              groupMap.putInt("type", V2TIMGroupTipsElem.V2TIM_GROUP_TIPS_TYPE_MEMBER_INFO_CHANGE);
            }
          }
          writableMap.putMap("groupTipsElem", groupMap);
          messageArray.pushMap(writableMap);
        }
        // The array keeps the order in which the SDK returned the page.
        promise.resolve(messageArray);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void getConversationList(Boolean c2c,Promise promise) {
    // 设置拉取会话的过滤器
    final V2TIMConversationListFilter filter = new V2TIMConversationListFilter();
    if (c2c) {
      filter.setConversationType(V2TIMConversation.V2TIM_C2C);
    } else {
      filter.setConversationType(V2TIMConversation.V2TIM_GROUP);
    }

    // A start offset of 0 with Integer.MAX_VALUE as the count requests every matching conversation
    // in one page, so JS never pages here.
    V2TIMManager.getConversationManager().getConversationListByFilter(filter,0,Integer.MAX_VALUE , new V2TIMValueCallback<V2TIMConversationResult>() {
      @Override
      public void onSuccess(V2TIMConversationResult v2TIMConversationResult) {
        WritableArray conversationArray = Arguments.createArray();
        for(V2TIMConversation item : v2TIMConversationResult.getConversationList()) {
          // The conversation whose userID is exactly "administrator" is left out. Objects.equals
          // also handles group conversations, whose userID may be null.
          if(Objects.equals(item.getUserID(), "administrator")) {
            continue;
          }
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("conversationID", item.getConversationID());
          writableMap.putString("userID", item.getUserID() != null ? item.getUserID(): "");
          writableMap.putString("groupID", item.getGroupID() != null ? item.getGroupID(): "");
          writableMap.putString("showName", item.getShowName());
          writableMap.putString("faceUrl", item.getFaceUrl());
          writableMap.putInt("unreadCount", item.getUnreadCount());
          // orderKey is sent as a double, which holds it exactly up to 2^53.
          writableMap.putDouble("orderKey", item.getOrderKey());
          V2TIMMessage lastMessage = item.getLastMessage();
          // The timestamp, type, status, sender and text keys exist only when the conversation has
          // a last message, so JS must allow them to be missing.
          if(lastMessage != null) {
            writableMap.putString("timestamp", formatter.format(lastMessage.getTimestamp() * 1000L));
            writableMap.putInt("elemType", lastMessage.getElemType());
            writableMap.putInt("msgStatus", lastMessage.getStatus());
            writableMap.putString("sender", lastMessage.getSender() != null ? lastMessage.getSender() : "");
            writableMap.putString("nickName", lastMessage.getNickName() != null ? lastMessage.getNickName() : "");
            writableMap.putString("textElem", lastMessage.getTextElem() != null ? lastMessage.getTextElem().getText() : "");
          }
          conversationArray.pushMap(writableMap);
        }
        promise.resolve(conversationArray);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });

  }

  @ReactMethod
  public void deleteConversation(String conversationID, Promise promise) {
    V2TIMManager.getConversationManager().deleteConversation(conversationID, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void cleanConversationUnreadMessageCount(String conversationID, Promise promise) {
    // Both numeric arguments are fixed at zero, so JS cannot choose how much of the unread state
    // is cleared.
    V2TIMManager.getConversationManager().cleanConversationUnreadMessageCount(conversationID, 0, 0, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void getUnreadMessageCountByFilter(Boolean c2c, Promise promise) {
    final V2TIMConversationListFilter filter = new V2TIMConversationListFilter();
    if (c2c) {
      filter.setConversationType(V2TIMConversation.V2TIM_C2C);
    } else {
      filter.setConversationType(V2TIMConversation.V2TIM_GROUP);
    }

    V2TIMManager.getConversationManager().getUnreadMessageCountByFilter(filter, new V2TIMValueCallback<Long>() {
      @Override
      public void onSuccess(Long total) {
        // The count is narrowed to int because the bridge passes int and double but not Long.
        promise.resolve(total.intValue());
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });

  }

  @ReactMethod
  public void  deleteConversationList(ReadableArray conversationIDList, Boolean clearMessage, Promise promise) {
    List<String> conversationList = new ArrayList<>();
    for(int i = 0 ; i < conversationIDList.size(); i++) {
      conversationList.add(conversationIDList.getString(i));
    }
    V2TIMManager.getConversationManager().deleteConversationList(conversationList, clearMessage, new V2TIMValueCallback<List<V2TIMConversationOperationResult>>() {
      @Override
      public void onSuccess(List<V2TIMConversationOperationResult> v2TIMConversationOperationResults) {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void getJoinedGroupList(Promise promise) {
    V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
      @Override
      public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
        WritableArray groupArray = Arguments.createArray();
        for(V2TIMGroupInfo item : v2TIMGroupInfos) {
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("groupID", item.getGroupID() != null ? item.getGroupID() : "");
          writableMap.putString("groupName", item.getGroupName());
          writableMap.putString("faceUrl", item.getFaceUrl());
          // The creation time is sent as a decimal string rather than a number.
          writableMap.putString("createTime", String.valueOf(item.getCreateTime()));
          groupArray.pushMap(writableMap);
        }
        promise.resolve(groupArray);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void  getTotalUnreadMessageCount(Promise promise) {
    V2TIMManager.getConversationManager().getTotalUnreadMessageCount(new V2TIMValueCallback<Long>() {
      @Override
      public void onSuccess(Long total) {
        // The total is narrowed to int for the bridge, as in getUnreadMessageCountByFilter.
        promise.resolve(total.intValue());
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void getGroupsInfo(ReadableArray groupIDListFromJS, Promise promise) {
    List<String> groupIDList = new ArrayList<>();
    for(int i = 0 ; i < groupIDListFromJS.size(); i++) {
      groupIDList.add(groupIDListFromJS.getString(i));
    }
    V2TIMManager.getGroupManager().getGroupsInfo(groupIDList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
      @Override
      public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
        WritableArray resultList = Arguments.createArray();
        for(V2TIMGroupInfoResult item: v2TIMGroupInfoResults) {
          if(item.getGroupInfo() != null) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putString("groupID", item.getGroupInfo().getGroupID());
            writableMap.putString("faceUrl", item.getGroupInfo().getFaceUrl());
            writableMap.putString("groupName", item.getGroupInfo().getGroupName());
            resultList.pushMap(writableMap);
          }
        }
        promise.resolve(resultList);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void getUsersInfo(ReadableArray userIDListFromJS, Promise promise) {
    List<String> userIDList = new ArrayList<>();
    for(int i = 0 ; i < userIDListFromJS.size(); i++) {
      userIDList.add(userIDListFromJS.getString(i));
    }
    V2TIMManager.getInstance().getUsersInfo(userIDList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
      @Override
      public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
        WritableArray writableArray = Arguments.createArray();
        for(V2TIMUserFullInfo v2TIMUserFullInfo : v2TIMUserFullInfos) {
          WritableMap writableMap = Arguments.createMap();
          writableMap.putString("studentN", v2TIMUserFullInfo.getCustomInfo().get("studentN") != null? new String(v2TIMUserFullInfo.getCustomInfo().get("studentN")) : "");
          writableArray.pushMap(writableMap);
        }
        promise.resolve(writableArray);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void muteGroupMember(String groupID, String userID, int time, Promise promise) {
    V2TIMManager.getGroupManager().muteGroupMember(groupID, userID, time, new V2TIMCallback() {

      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  @ReactMethod
  public void muteAllGroupMembers(String groupID, Boolean isMute, Promise promise) {
    V2TIMManager.getGroupManager().muteAllGroupMembers(groupID, isMute, new V2TIMCallback() {
      @Override
      public void onSuccess() {
        promise.resolve(null);
      }

      @Override
      public void onError(int code, String desc) {
        promise.reject(Integer.toString(code), desc);
      }
    });
  }

  /**
   * This is public but not a ReactMethod, so JS cannot call it; init calls it. The listeners are
   * static, so every module instance registers the same two objects.
   */
  public void addEventListener() {
    V2TIMManager.getMessageManager().addAdvancedMsgListener(sV2TIMAdvancedMsgListener);
    V2TIMManager.getInstance().addGroupListener(v2TIMGroupListener);
  }

  /**
   * unInit calls this. Removal uses the same static listener objects that addEventListener added.
   */
  public void removeEventListener() {
    V2TIMManager.getMessageManager().removeAdvancedMsgListener(sV2TIMAdvancedMsgListener);
    V2TIMManager.getInstance().removeGroupListener(v2TIMGroupListener);
  }

  /**
   * The payload may be a WritableMap, a plain String or null, all of which the emitter accepts.
   * The static field is read once into a local, so the readiness check and the emit use the same
   * context.
   */
  private static void reactContextEmit(String eventName, Object object) {
    ReactApplicationContext jsReactContext = reactContext;
    // Without an active bridge the event is dropped with a warning rather than queued, so JS never
    // sees events that fire before the bridge is ready.
    if(jsReactContext != null && jsReactContext.hasActiveCatalystInstance()) {
      // A failed emit is logged instead of propagating back into the SDK callback that triggered
      // it.
      try {
        jsReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, object);
      } catch (Exception e) {
        Log.e("TimModule", "Failed to emit event", e);
      }
    } else {
      Log.w("TimModule", "React context is not ready to emit event");
    }
  }
}
