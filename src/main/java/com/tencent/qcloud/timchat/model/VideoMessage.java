/*
 * Wraps a video message, which the list shows only as a fixed bracketed label.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMMessage;

public class VideoMessage extends Message {

    public VideoMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[视频]";
    }
}
