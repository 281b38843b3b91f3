/* Stand-in for the IM SDK's result callback (the SDK is a messaging service that can't be had here). */
package com.tencent;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
