package com.soltevio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.soltevio.share.tencent.qq.NvTencentQQClient;
import com.soltevio.share.tencent.wechat.NvTencentWechatClient;
import com.soltevio.share.tencent.weibo.NvTencentWeiboClient;
import com.soltevio.share.tencent.weibo.TencentAuthorizeActivity;
import com.soltevio.utils.NvAndroidMediaScanListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's native side as the tests and the example see it: each shadow takes one class's native
 * callback and appends a line, "name(arg, ...)", to {@link #lines}.
 */
public class NativeSide {
	public static final List<String> lines = new ArrayList<>();

	/** The line a native callback with these arguments leaves, strings quoted. */
	public static String line(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			// Only strings are quoted, so "" and null stay distinct: line("f", 1, "", null) gives
			// f(1, "", null).
			line.append(i > 0 ? ", " : "").append(args[i] instanceof String ? "\"" + args[i] + "\"" : args[i]);
		}
		return line.append(')').toString();
	}

	/** Puts an app on the phone, as the Tencent stand-ins look for it. */
	public static void installApp(Context context, String packageName, int versionCode) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		// The clients compare versionCode, for example WeChat's supported API level.
		app.versionCode = versionCode;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		Shadows.shadowOf(context.getPackageManager()).installPackage(app);
	}

	private static void record(String name, Object... args) {
		String line = line(name, args);
		lines.add(line);
		System.out.println("native <- " + line);
	}

	@Implements(NvTencentQQClient.class)
	public static class QQ {
		@Implementation
		protected static void notifyQQClientChange(int type, String msg, int errorCode, String data) {
			record("notifyQQClientChange", type, msg, errorCode, data);
		}
	}

	@Implements(NvTencentWechatClient.class)
	public static class Wechat {
		@Implementation
		protected static void notifywechatAuthorizeChange(int type, String msg, int errorCode, String data) {
			record("notifywechatAuthorizeChange", type, msg, errorCode, data);
		}
	}

	@Implements(NvTencentWeiboClient.class)
	public static class Weibo {
		@Implementation
		protected static void notifyChange(int taskID, String str, int error, String imgUrl) {
			record("notifyChange", taskID, str, error, imgUrl);
		}
	}

	/** Extends ShadowActivity, so the activity keeps its Robolectric shadow. */
	@Implements(TencentAuthorizeActivity.class)
	public static class WeiboAuthorize extends ShadowActivity {
		@Implementation
		protected static void notifyTencentAuthorizeChange(int taskID, String str) {
			record("notifyTencentAuthorizeChange", taskID, str);
		}
	}

	@Implements(NvAndroidMediaScanListener.class)
	public static class MediaScan {
		@Implementation
		protected static void notifyScanCompleted(int id) {
			record("notifyScanCompleted", id);
		}
	}
}
