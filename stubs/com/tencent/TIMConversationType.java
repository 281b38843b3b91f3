/* Stand-in for the IM SDK's conversation kinds (the SDK is a messaging service that can't be had here). */
package com.tencent;

public enum TIMConversationType {
    /**
     * The SDK also has a System kind.
     */
    C2C, Group
}
