/* Stand-in for the IM SDK's element kinds (the SDK is a messaging service that can't be had here). */
package com.tencent;

public enum TIMElemType {
    /**
     * The SDK also has File, Location and GroupTips kinds, among others.
     */
    Text, Face, Image, Sound, Video, Custom
}
