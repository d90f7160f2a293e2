// Stand-in for the Aliyun player SDK's ErrorCode: the code of a player error.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_LOADING_SOURCE(4001);

    private final int mValue;

    ErrorCode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
