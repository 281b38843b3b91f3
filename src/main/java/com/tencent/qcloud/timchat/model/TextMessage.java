/*
 * Shows a message as the joined text of its text elements, so a custom element it carries adds
 * nothing to the summary.
 */
package com.tencent.qcloud.timchat.model;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i).getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        // A message with no text element gives an empty string.
        return text.toString();
    }
}
