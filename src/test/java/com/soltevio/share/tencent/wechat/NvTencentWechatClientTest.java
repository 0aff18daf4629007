/*
 * Tests the WeChat client with WXApiServer and a seeded account. A sign-in round trip goes like
 * this: Authorize returns 1 and WeChat's answer starts WXEntryActivity. Building that activity
 * stores the code in shared preferences, and the next Authorize returns 0. Other tests cover
 * refreshing an expired token, failures on an unknown or missing code, and the share intent sent
 * to WeChat, including the thumbnail's byte limit.
 */
package com.soltevio.share.tencent.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.soltevio.NativeSide;
import com.soltevio.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXApiServer;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NvTencentWechatClientTest {
	/**
	 * Expected profile data: the seeded account's fields, with nickname renamed to nick and
	 * headimgurl to imgurl, in this order.
	 */
	private static final String USER_INFO = "nick=Lan&sex=2&country=CN&province=Guangdong&city=Shenzhen&imgurl=https://wx.example/lan.png";

	private Activity activity;
	private SharedPreferences pref;

	@Before
	public void setUp() throws Exception {
		NativeSide.lines.clear();
		WXApiServer.install();
		WXAPIFactory.account = new JSONObject().put("openid", "wx-openid-1").put("unionid", "wx-union-1").put("nickname", "Lan")
				.put("sex", 2).put("province", "Guangdong").put("city", "Shenzhen").put("country", "CN")
				.put("headimgurl", "https://wx.example/lan.png");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Mode 0 is MODE_PRIVATE; this opens the same named file that WXEntryActivity writes to.
		pref = activity.getSharedPreferences(NvTencentWechatClient.PREFERENCES_NAME, 0);
	}

	/**
	 * supportApi becomes the WeChat package's versionCode; the lower value used in
	 * shareToAChatOrTheTimeline makes a timeline share return -5.
	 */
	private NvTencentWechatClient installedClient(int supportApi) {
		NativeSide.installApp(activity, WXAPIFactory.WECHAT_PACKAGE, supportApi);
		return new NvTencentWechatClient(activity);
	}

	/** Answers the sign-in request as WeChat would, through the app's WXEntryActivity. */
	private void answerSignIn(NvTencentWechatClient client) {
		assertEquals(1, client.Authorize());
		// The answer intent is found on the application's shadow, not the activity's.
		Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
	}

	private static String callback(int type, String msg, int errorCode, String data) {
		return NativeSide.line("notifywechatAuthorizeChange", type, msg, errorCode, data);
	}

	@Test
	public void withoutWechatNothingRuns() {
		// No package is installed here, so Authorize, Isauthorize and Share all return -4 and no
		// callback reaches native code.
		NvTencentWechatClient client = new NvTencentWechatClient(activity);
		assertEquals(-4, client.Authorize());
		assertEquals(-4, client.Isauthorize());
		assertEquals(-4, client.Share("Clip", "https://v.example/2", 0, 0, 0, null));
		client.GetUserInfo();
		assertEquals(List.of(), NativeSide.lines);
	}

	@Test
	public void signInStoresTheCodeOnlyWhenGranted() {
		NvTencentWechatClient client = installedClient(0x27000D00);
		// With a null account no code is stored; an empty JSON object is enough for one to be
		// stored.
		WXAPIFactory.account = null;
		answerSignIn(client);
		assertEquals("", pref.getString(NvTencentWechatClient.KEY_CODE, ""));

		WXAPIFactory.account = new JSONObject();
		answerSignIn(client);
		assertNotEquals("", pref.getString(NvTencentWechatClient.KEY_CODE, ""));
		// Only an Authorize that finds the stored code returns 0 and sends the type-1 callback;
		// the calls inside answerSignIn that return 1 send none.
		assertEquals(0, client.Authorize());
		assertEquals(List.of(callback(1, "", 0, "")), NativeSide.lines);

		client.Unauthorize();
		// Unauthorize must clear the stored code, since answerSignIn asserts that Authorize
		// returns 1 again.
		answerSignIn(client);
		client.Unauthorize();
		// Share still returns 0 after sign-out: it needs WeChat installed, not a sign-in.
		assertEquals(0, client.Share("Clip", "https://v.example/2", 0, 0, 0, null));
	}

	@Test
	public void userInfoAfterSignInAndAfterTheTokenExpired() {
		NvTencentWechatClient client = installedClient(0x27000D00);
		answerSignIn(client);
		client.GetUserInfo();
		// The access token and openid are kept in the same preferences file under access_token and
		// openid.
		String firstToken = pref.getString("access_token", "");
		assertEquals("wx-openid-1", pref.getString("openid", ""));

		// After expiry the profile request still succeeds with a new access token, which depends
		// on the stored refresh_token, as the next step shows.
		WXApiServer.expireAccessTokens();
		client.GetUserInfo();
		assertNotEquals(firstToken, pref.getString("access_token", ""));

		// With the refresh token revoked and the access token expired, the profile fails with "Get
		// authorise open id failed" and Authorize asks for a new sign-in by returning 1.
		pref.edit().putString("refresh_token", "revoked").commit();
		WXApiServer.expireAccessTokens();
		client.GetUserInfo();
		assertEquals(1, client.Authorize());
		assertEquals(List.of(callback(5, "wx-union-1", 0, USER_INFO), callback(5, "wx-union-1", 0, USER_INFO),
				callback(5, "Get authorise open id failed", -2, "")), NativeSide.lines);
	}

	@Test
	public void userInfoWithAnUnknownCodeOrNothingStored() {
		NvTencentWechatClient client = installedClient(0x27000D00);
		// A code that was never issued fails on the first call; the second call fails differently,
		// reporting the open id as empty.
		pref.edit().putString(NvTencentWechatClient.KEY_CODE, "not-issued").commit();
		client.GetUserInfo();
		client.GetUserInfo();
		assertEquals(List.of(callback(5, "Get authorise open id failed", -2, ""), callback(5, "authorise open id is empty", -2, "")),
				NativeSide.lines);
	}

	@Test
	public void shareToAChatOrTheTimeline() {
		NvTencentWechatClient client = installedClient(0x27000D00);
		// 129 by 129 pixels at 4 bytes each is 66564 bytes, yet the thumbnail must fit in 32768
		// bytes while keeping its width and height.
		int width = 129, height = 129;
		byte[] pixels = noise(width, height);

		assertEquals(0, client.Share("My clip", "https://v.example/2", 0, width, height, pixels));
		Intent chat = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_PACKAGE, chat.getPackage());
		assertEquals(SendMessageToWX.Req.WXSceneSession, chat.getIntExtra("scene", -1));
		assertEquals(List.of("My clip", "My clip", "https://v.example/2"), List.of(chat.getStringExtra("title"),
				chat.getStringExtra("description"), chat.getStringExtra("webpageUrl")));
		byte[] thumb = chat.getByteArrayExtra("thumbData");
		assertTrue(thumb.length + " bytes", thumb.length <= 32768);
		Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(List.of(width, height), List.of(decoded.getWidth(), decoded.getHeight()));

		assertEquals(0, client.Share("My clip", "https://v.example/2", 1, 0, 0, null));
		Intent timeline = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.getIntExtra("scene", -1));
		assertNull(timeline.getByteArrayExtra("thumbData"));

		// With the lower versionCode a timeline share returns -5.
		assertEquals(-5, installedClient(0x21020001).Share("My clip", "https://v.example/2", 1, 0, 0, null));
		// A 1600 by 1600 picture, 10240000 bytes raw, makes Share return -1.
		assertEquals(-1, client.Share("Too detailed", "https://v.example/2", 0, 1600, 1600, noise(1600, 1600)));
	}

	/**
	 * The fixed seed 7 gives the same bytes every run. Starting at index 3, every fourth byte is
	 * set to 0xFF, so the last byte of each 4-byte pixel is full. Random bytes compress poorly,
	 * which keeps the size limits in play.
	 */
	private static byte[] noise(int width, int height) {
		byte[] pixels = new byte[width * height * 4];
		new Random(7).nextBytes(pixels);
		for (int i = 3; i < pixels.length; i += 4) {
			pixels[i] = (byte) 0xFF;
		}
		return pixels;
	}
}
