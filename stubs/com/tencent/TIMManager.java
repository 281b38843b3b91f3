/* Stand-in for the IM SDK's manager (the SDK is a messaging service that can't be had here): hands
 * out one in-memory conversation per kind and peer for the life of the process. */
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();

    public static TIMManager getInstance() {
        return instance;
    }

    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        if (!conversations.containsKey(key)) {
            conversations.put(key, new TIMConversation());
        }
        return conversations.get(key);
    }
}
