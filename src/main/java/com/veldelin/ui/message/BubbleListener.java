/*
 * Callbacks a PlayBubble reports to when its audio playback starts, stops, completes or fails.
 */
package com.veldelin.ui.message;

public interface BubbleListener {
    // 开始播放
    void playStart(PlayBubble bubble);

    // 停止播放
    void playStoped(PlayBubble bubble);

    // 播放完成
    void playCompletion(PlayBubble bubble);

    // 播放失败
    void playFail(PlayBubble bubble);
}
