/*
 * Checks the QQ client against a seeded account. Each test clears NativeSide.lines and compares
 * the exact callbacks sent, built by callback() in the same form the shadow records them. Type 1
 * follows sign-in, 4 a share and 5 a profile request; errorCode 0 marks success and -2 failure.
 */
package com.soltevio.share.tencent.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltevio.NativeSide;
import com.tencent.tauth.Tencent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NvTencentQQClientTest {
	private Activity activity;
	private NvTencentQQClient client;

	@Before
	public void setUp() throws Exception {
		// The list is static and outlives each test, so it is emptied first.
		NativeSide.lines.clear();
		Tencent.account = new JSONObject().put("openid", "qq-openid-1").put("nickname", "Lan").put("gender", "female")
				.put("province", "Guangdong").put("city", "Shenzhen").put("figureurl_qq_2", "https://q.example/lan.png");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = new NvTencentQQClient(activity);
	}

	private static String callback(int type, String msg, int errorCode, String data) {
		return NativeSide.line("notifyQQClientChange", type, msg, errorCode, data);
	}

	@Test
	public void signInUserInfoAndSignOut() {
		assertEquals(0, client.Authorize());
		// A second Authorize while signed in still returns 0 and sends a second type-1 callback.
		assertEquals(0, client.Authorize());
		client.GetUserInfo();
		client.Unauthorize();
		assertEquals(-2, client.Isauthorize());
		// After sign-out the profile request fails through the callback with -2 and empty data
		// rather than by a return value.
		client.GetUserInfo();
		// The profile arrives as one query string whose keys nick, sex, province, city and imgurl
		// take the account's nickname, gender, province, city and figureurl_qq_2.
		assertEquals(List.of(callback(1, "", 0, ""), callback(1, "", 0, ""),
				callback(5, "", 0, "nick=Lan&sex=female&province=Guangdong&city=Shenzhen&imgurl=https://q.example/lan.png"),
				callback(5, "", -2, "")), NativeSide.lines);
	}

	@Test
	public void declinedOrMalformedSignInFails() throws Exception {
		// A null account makes sign-in fail, and so does an account without an openid.
		Tencent.account = null;
		assertEquals(-2, client.Authorize());
		Tencent.account = new JSONObject().put("nickname", "no openid");
		assertEquals(-2, client.Authorize());
		assertEquals(List.of(callback(1, "", -2, ""), callback(1, "", -2, "")), NativeSide.lines);
	}

	@Test
	public void shareToAFriendOrQzone() {
		assertEquals(0, client.Share("Clip", "My clip", "https://v.example/1", "https://v.example/1.jpg", "Soltevio", -1));
		Intent friend = shadowOf(activity).getNextStartedActivity();
		assertEquals(Tencent.ACTION_SHARE_TO_QQ, friend.getAction());
		assertEquals(List.of("Clip", "https://v.example/1", "My clip", "https://v.example/1.jpg", "Soltevio"),
				List.of(friend.getStringExtra("title"), friend.getStringExtra("targetUrl"), friend.getStringExtra("summary"),
						friend.getStringExtra("imageUrl"), friend.getStringExtra("appName")));

		// Scene 0 sends to Qzone, where the image goes as a one-item string list rather than a
		// single string.
		client.Share("Clip", "My clip", "https://v.example/1", "https://v.example/1.jpg", "Soltevio", 0);
		Intent qzone = shadowOf(activity).getNextStartedActivity();
		assertEquals(Tencent.ACTION_SHARE_TO_QZONE, qzone.getAction());
		assertEquals(List.of("https://v.example/1.jpg"), qzone.getStringArrayListExtra("imageUrl"));

		// An empty image URL drops the imageUrl extra entirely.
		client.Share("Clip", "My clip", "https://v.example/1", "", "Soltevio", -1);
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("imageUrl"));

		// An empty target URL is the one failing share here, with the message "targetUrl is
		// empty".
		client.Share("Clip", "My clip", "", "", "Soltevio", -1);
		assertEquals(List.of(callback(4, "", 0, ""), callback(4, "", 0, ""), callback(4, "", 0, ""),
				callback(4, "targetUrl is empty", -2, "")), NativeSide.lines);
	}
}
