/*
 * Base of the list's message kinds: each subclass stores message in its constructor and supplies
 * getSummary, and showMessage fills a ChatAdapter row. Whether the time line shows is fixed
 * beforehand by setHasTime with the message before this one.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

/**
 * A chat message as the list shows it: the time when it is the first in five minutes, the
 * sender's desc (of a custom element 0) and the summary of its kind.
 */
public abstract class Message {

    protected TIMMessage message;

    private boolean hasTime;

    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        // timestamp() is in seconds, and the × 1000 gives milliseconds. The text is set even while
        // the line is hidden.
        viewHolder.systemMessage.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.timestamp() * 1000));
        // Element 0 is read without a count check, so a message needs at least one element.
        boolean custom = message.getElement(0).getType() == TIMElemType.Custom;
        viewHolder.sender.setText(custom ? ((TIMCustomElem) message.getElement(0)).getDesc() : "");
        viewHolder.leftMessage.setText(getSummary());
    }

    public abstract String getSummary();

    public void setHasTime(TIMMessage message) {
        // A null previous message counts as the first one. For example, timestamps 1000 and 700
        // differ by exactly 300 and show no time, while 1001 and 700 do.
        hasTime = message == null || this.message.timestamp() - message.timestamp() > 300;
    }
}
