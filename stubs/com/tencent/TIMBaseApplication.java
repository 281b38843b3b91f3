/*
 * Stand-in for the IM SDK's application base (the SDK is a messaging service that can't be had
 * here): a plain Application; the in-process IM stand-in needs no set-up.
 */
package com.tencent;

import android.app.Application;

public class TIMBaseApplication extends Application {
}
