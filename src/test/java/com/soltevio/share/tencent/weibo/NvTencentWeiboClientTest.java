/*
 * Tests the Weibo client and its two sign-in routes. With the Weibo app installed,
 * TencentAuthorizeActivity signs in and finishes at once. Otherwise it starts the Authorize web
 * page, whose result the test feeds back by hand. notifyTencentAuthorizeChange reports 0 on
 * success and -2 on failure, with 1 coming before the web page's outcome. notifyChange reports
 * shares as 4 and profiles as 5.
 */
package com.soltevio.share.tencent.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.soltevio.NativeSide;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class NvTencentWeiboClientTest {
	private Activity activity;
	private NvTencentWeiboClient client;

	@Before
	public void setUp() throws Exception {
		NativeSide.lines.clear();
		AuthHelper.account = new JSONObject().put("openid", "wb-openid-1").put("name", "lan_wb").put("nick", "Lan")
				.put("head", "https://wb.example/head/lan");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		client = new NvTencentWeiboClient(activity);
	}

	private static String authorizeChange(int taskID, String str) {
		return NativeSide.line("notifyTencentAuthorizeChange", taskID, str);
	}

	private static String change(int taskID, String str, int error, String imgUrl) {
		return NativeSide.line("notifyChange", taskID, str, error, imgUrl);
	}

	/** Signs in through the web page, as a phone without the Weibo app does. */
	private void signInOnTheWeb() {
		// Building Authorize with no launching intent signs the seeded account in, which
		// signInExpires, shareTextOrPicture and userInfo rely on.
		Robolectric.buildActivity(Authorize.class).setup();
	}

	@Test
	public void authorizeStartsTheAuthorizeActivity() {
		// Authorize only starts TencentAuthorizeActivity for a result and returns 0.
		assertEquals(0, client.Authorize());
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(TencentAuthorizeActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void signInThroughTheWeiboApp() {
		NativeSide.installApp(activity, AuthHelper.WEIBO_PACKAGE, 1);
		// With the app installed, the activity signs in and finishes during setup.
		assertTrue(Robolectric.buildActivity(TencentAuthorizeActivity.class).setup().get().isFinishing());
		assertEquals(0, client.Isauthorize());

		client.Unauthorize();
		assertEquals(-2, client.Isauthorize());
		// With a null account the app route still finishes, reports -2 and leaves the client
		// signed out.
		AuthHelper.account = null;
		assertTrue(Robolectric.buildActivity(TencentAuthorizeActivity.class).setup().get().isFinishing());
		assertEquals(-2, client.Isauthorize());
		assertEquals(List.of(authorizeChange(0, ""), authorizeChange(-2, "")), NativeSide.lines);
	}

	@Test
	public void withoutTheAppTheWebPageSignsIn() {
		for (boolean hasAccount : new boolean[] {true, false}) {
			client.Unauthorize();
			// The first pass keeps the account from setUp; the second nulls it.
			AuthHelper.account = hasAccount ? AuthHelper.account : null;
			TencentAuthorizeActivity authorize = Robolectric.buildActivity(TencentAuthorizeActivity.class).setup().get();
			ShadowActivity.IntentForResult page = shadowOf(authorize).getNextStartedActivityForResult();
			assertEquals(Authorize.class.getName(), page.intent.getComponent().getClassName());
			Authorize web = Robolectric.buildActivity(Authorize.class, page.intent).setup().get();
			// The page's result code and intent are handed to the waiting activity by hand, as
			// Android would deliver them to onActivityResult.
			shadowOf(authorize).receiveResult(page.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
			assertTrue(authorize.isFinishing());
		}
		assertEquals(List.of(authorizeChange(1, ""), authorizeChange(0, ""), authorizeChange(1, ""), authorizeChange(-2, "")),
				NativeSide.lines);
	}

	@Test
	public void signInExpires() {
		signInOnTheWeb();
		assertEquals(0, client.Isauthorize());
		// Moving the clock one second past EXPIRES_IN_SECONDS ends the web sign-in; an app sign-in
		// afterwards restores it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(AuthHelper.EXPIRES_IN_SECONDS + 1));
		assertEquals(-2, client.Isauthorize());

		NativeSide.installApp(activity, AuthHelper.WEIBO_PACKAGE, 1);
		assertTrue(Robolectric.buildActivity(TencentAuthorizeActivity.class).setup().get().isFinishing());
		assertEquals(0, client.Isauthorize());
	}

	@Test
	public void shareTextOrPicture() {
		// Before sign-in Share returns -1 and, as the final expected lines show, sends no
		// callback.
		assertEquals(-1, client.Share("signed out", 0, 0, null));
		signInOnTheWeb();
		assertEquals(0, client.Share("hello", 0, 0, null));
		WeiboAPI.Post text = WeiboAPI.posts.get(WeiboAPI.posts.size() - 1);
		assertEquals(List.of("wb-openid-1", "hello"), List.of(text.openId, text.content));
		assertNull(text.picture);

		// 4 by 3 pixels at 4 bytes each need 48 bytes; the posted picture keeps the 4 by 3 size.
		assertEquals(0, client.Share("with a picture", 4, 3, new byte[4 * 3 * 4]));
		WeiboAPI.Post picture = WeiboAPI.posts.get(WeiboAPI.posts.size() - 1);
		assertEquals(List.of(4, 3), List.of(picture.picture.getWidth(), picture.picture.getHeight()));
		assertEquals(List.of(change(4, "Success", 0, ""), change(4, "Success", 0, "")), NativeSide.lines);
	}

	@Test
	public void userInfo() {
		signInOnTheWeb();
		client.GetUserInfo();
		// Overwriting the saved ACCESS_TOKEN makes the next profile request fail with -2 and empty
		// strings.
		Util.saveSharePersistent(activity, "ACCESS_TOKEN", "revoked");
		client.GetUserInfo();
		// A successful profile reports the nick, and the head URL with /120 appended.
		assertEquals(List.of(change(5, "Lan", 0, "https://wb.example/head/lan/120"), change(5, "", -2, "")), NativeSide.lines);
	}
}
