/* Stand-in for the IM SDK's callback with a result value (the SDK is a messaging service that can't
 * be had here). */
package com.tencent;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
