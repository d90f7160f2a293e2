package com.evtaria.player;

import com.aliyun.player.bean.ErrorInfo;

/**
 * No-op defaults, so a subclass overrides only the events it needs. Package-private methods mean
 * only com.evtaria.player can override them.
 */
public abstract class APlayerEventListener {
    void onError(ErrorInfo errorInfo) {}
    void onFullScreenChange(boolean isFull) {}
    void onPrepared(int duration) {}
    void onPlayingProgress(float progress) {}
    void onPlayingSpeed(float rate) {}
    void onPlayPause() {}
    void onPlayResume() {}
    void onPlayCompleted() {}
    void onPlayerStop() {}
    void onPlayFirstStarted() {}
}
