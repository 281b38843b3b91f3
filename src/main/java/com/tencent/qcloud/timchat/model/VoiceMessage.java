/*
 * Wraps a voice message, which the list shows only as a fixed bracketed label.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMMessage;

public class VoiceMessage extends Message {

    public VoiceMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        return "[语音]";
    }
}
