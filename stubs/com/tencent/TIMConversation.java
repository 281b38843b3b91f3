/* Stand-in for the IM SDK's conversation (the SDK is a messaging service that can't be had here):
 * keeps its messages in memory, so a sent message comes back when the messages are listed. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final List<TIMMessage> messages = new ArrayList<TIMMessage>();

    /**
     * Always succeeds at once on the calling thread; the SDK sends the message to its server and
     * calls back later.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        messages.add(msg);
        cb.onSuccess(msg);
    }

    /** Up to count messages older than last (all when null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<TIMMessage>();
        for (int i = (last == null ? messages.size() : messages.indexOf(last)) - 1; i >= 0 && page.size() < count; i--) {
            page.add(messages.get(i));
        }
        cb.onSuccess(page);
    }
}
