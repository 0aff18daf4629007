/*
 * Runs the whole bridge once under Robolectric and prints each call's return value. It seeds
 * accounts for QQ, WeChat and Weibo and registers the WeChat and Weibo packages with the package
 * manager. It then drives each client through sign-in, profile and share, and ends with device
 * queries. The WeChat and Weibo sign-ins are completed by building the activity each client
 * started from its recorded intent.
 */
package com.soltevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.soltevio.share.tencent.qq.NvTencentQQClient;
import com.soltevio.share.tencent.wechat.NvTencentWechatClient;
import com.soltevio.share.tencent.weibo.NvTencentWeiboClient;
import com.soltevio.share.tencent.weibo.TencentAuthorizeActivity;
import com.soltevio.utils.NvDeviceInfoUtils;
import com.soltevio.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiServer;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The native side's part in one short run: `mvn -B test -Dtest=Example`. It plays the phone (WeChat
 * and the Weibo app installed, one account signed in to QQ, WeChat and Tencent Weibo) and the native
 * code, which creates the bridge classes on the app's Activity, calls them and hears their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	private static void show(String call, Object value) {
		System.out.println(call + " -> " + value);
	}

	@Test
	public void run() throws Exception {
		// A plain Activity taken through its full start-up by setup() is the context every client
		// receives.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Tencent.account = new JSONObject().put("openid", "qq-openid-1").put("nickname", "Lan").put("gender", "female")
				.put("province", "Guangdong").put("city", "Shenzhen").put("figureurl_qq_2", "https://q.example/lan.png");
		WXApiServer.install();
		// Without this package the WeChat client answers -4 to every call, as
		// NvTencentWechatClientTest shows.
		NativeSide.installApp(activity, WXAPIFactory.WECHAT_PACKAGE, 0x27000D00);
		WXAPIFactory.account = new JSONObject().put("openid", "wx-openid-1").put("unionid", "wx-union-1").put("nickname", "Lan")
				.put("sex", 2).put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN")
				.put("headimgurl", "https://wx.example/lan.png");
		// With the Weibo package registered, TencentAuthorizeActivity signs in through the app and
		// finishes at once instead of opening the web page.
		NativeSide.installApp(activity, AuthHelper.WEIBO_PACKAGE, 1);
		AuthHelper.account = new JSONObject().put("openid", "wb-openid-1").put("name", "lan_wb").put("nick", "Lan")
				.put("head", "https://wb.example/head/lan");

		NvTencentQQClient qq = new NvTencentQQClient(activity);
		show("qq.Authorize()", qq.Authorize());
		qq.GetUserInfo();
		// The last argument -1 shares to a friend; NvTencentQQClientTest shows 0 sends to Qzone.
		show("qq.Share(friend)", qq.Share("My clip", "Made on my phone", "https://v.example/1", "https://v.example/1.jpg", "Soltevio", -1));

		NvTencentWechatClient wechat = new NvTencentWechatClient(activity);
		// With no code stored yet this returns 1 and starts WeChat; once WXEntryActivity has
		// stored the code, the second call returns 0.
		show("wechat.Authorize()", wechat.Authorize());
		// WeChat answers through the app's WXEntryActivity, which Android starts.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity.getApplication()).getNextStartedActivity()).setup();
		show("wechat.Authorize()", wechat.Authorize());
		wechat.GetUserInfo();
		show("wechat.Share(chat)", wechat.Share("My clip", "https://v.example/1", 0, 0, 0, null));

		NvTencentWeiboClient weibo = new NvTencentWeiboClient(activity);
		// Authorize only starts TencentAuthorizeActivity for a result; building that activity from
		// the recorded intent is what completes sign-in, so Isauthorize then reports 0.
		show("weibo.Authorize()", weibo.Authorize());
		Robolectric.buildActivity(TencentAuthorizeActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup();
		show("weibo.Isauthorize()", weibo.Isauthorize());
		weibo.GetUserInfo();
		show("weibo.Share(text)", weibo.Share("My clip", 0, 0, null));

		NvDeviceInfoUtils device = new NvDeviceInfoUtils(activity);
		show("device.getSystemVersion()", device.getSystemVersion());
		show("device.getPackageVersion()", device.getPackageVersion());
		show("device.getActiveNetworkType()", device.getActiveNetworkType());
		show("device.getMarket()", device.getMarket());
	}
}
