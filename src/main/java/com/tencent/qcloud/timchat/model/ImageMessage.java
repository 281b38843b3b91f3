/*
 * Wraps an image message, which the list shows only as a fixed bracketed label.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMMessage;

public class ImageMessage extends Message {

    public ImageMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[图片]";
    }
}
