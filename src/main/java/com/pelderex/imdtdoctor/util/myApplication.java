/*
 * Declares an application class that adds nothing to TIMBaseApplication.
 */
package com.pelderex.imdtdoctor.util;

import com.tencent.TIMBaseApplication;

public class myApplication extends TIMBaseApplication {
}
