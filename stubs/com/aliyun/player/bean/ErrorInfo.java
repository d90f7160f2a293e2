// Stand-in for the Aliyun player SDK's ErrorInfo: a player error's code and message.
package com.aliyun.player.bean;

public class ErrorInfo {
    private final ErrorCode mCode;
    private final String mMsg;

    public ErrorInfo(ErrorCode code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public ErrorCode getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }
}
