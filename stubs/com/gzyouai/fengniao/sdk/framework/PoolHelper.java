// Stand-in for the platform SDK's helper (sign-in and billing service, not rebuilt): the platform
// info text that the start page is given.
package com.gzyouai.fengniao.sdk.framework;

import android.content.Context;
import android.os.Build;

public class PoolHelper {
	public static String getPlatformInfo(Context context) {
		return "package=" + context.getPackageName() + "&os=android&sdk=" + Build.VERSION.SDK_INT
				+ "&model=" + Build.MODEL;
	}
}
