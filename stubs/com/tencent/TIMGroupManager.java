/* Stand-in for the IM SDK's group manager (the SDK is a messaging service that can't be had here):
 * keeps each group's receive option in memory. */
package com.tencent;

import java.util.HashMap;
import java.util.Map;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Map<String, TIMGroupReceiveMessageOpt> options = new HashMap<String, TIMGroupReceiveMessageOpt>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Stores the option in memory and answers at once; the SDK asks its server and calls back
     * later.
     */
    public void modifyReceiveMessageOpt(String groupId, TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        if (groupId == null || groupId.isEmpty()) {
            cb.onError(10015, "invalid group id");
            return;
        }
        options.put(groupId, opt);
        cb.onSuccess();
    }
}
