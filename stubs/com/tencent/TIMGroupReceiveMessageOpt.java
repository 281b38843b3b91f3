/* Stand-in for the IM SDK's group receive options (the SDK is a messaging service that can't be had here). */
package com.tencent;

public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
