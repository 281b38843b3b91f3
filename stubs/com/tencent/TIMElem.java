/* Stand-in for the IM SDK's message element (the SDK is a messaging service that can't be had here). */
package com.tencent;

public abstract class TIMElem {
    public abstract TIMElemType getType();
}
