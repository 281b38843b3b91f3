/* Stand-in for the IM SDK's message: its elements in order and its time in seconds (the SDK is a
 * messaging service that can't be had here). */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<TIMElem>();
    /**
     * Set from the local clock when the object is made; the SDK reports the server's time once a
     * message is sent.
     */
    private final long timestamp = System.currentTimeMillis() / 1000;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public int getElementCount() {
        return elements.size();
    }

    public long timestamp() {
        return timestamp;
    }
}
