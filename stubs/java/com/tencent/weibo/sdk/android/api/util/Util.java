// Stand-in for the Tencent Weibo SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Util {
	private static final String PREFERENCES_NAME = "tencent_weibo_sdk";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static String getSharePersistent(Context context, String key) {
		return preferences(context).getString(key, "");
	}

	public static boolean saveSharePersistent(Context context, String key, String value) {
		return preferences(context).edit().putString(key, value).commit();
	}

	public static void clearSharePersistent(Context context) {
		preferences(context).edit().clear().commit();
	}
}
