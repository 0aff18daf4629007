// Stand-in for the Tencent Weibo SDK's sign-in through the Weibo app (neither is served here): the
// app counts as installed when the package manager holds com.tencent.WBlog, and signs in the
// account that `account` holds.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AuthHelper {
	public static final String WEIBO_PACKAGE = "com.tencent.WBlog";
	public static final long EXPIRES_IN_SECONDS = 604800L;

	/** The account signed in to Tencent Weibo on this phone (profile with "openid"); null: the user declines. */
	public static JSONObject account;

	private static final Map<String, JSONObject> issuedTokens = new HashMap<>();
	private static OnAuthListener listener;

	/**
	 * appKey and appSecret are ignored in this stub, though the Weibo SDK needs them to sign in.
	 */
	public static void register(Context context, long appKey, String appSecret, OnAuthListener onAuthListener) {
		listener = onAuthListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static boolean auth(Context context, String extra) {
		OnAuthListener registered = listener;
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			registered.onWeiBoNotInstalled();
			return false;
		}
		if (account == null) {
			registered.onAuthFail(-1, "the user declined");
			return false;
		}
		registered.onAuthPassed(account.optString("name"), issueToken());
		return true;
	}

	/** A new token for the signed-in account. */
	public static WeiboToken issueToken() {
		WeiboToken token = new WeiboToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		token.expiresIn = EXPIRES_IN_SECONDS;
		token.openID = account.optString("openid");
		issuedTokens.put(token.accessToken, account);
		return token;
	}

	/** The account an issued token belongs to, or null for a token this stand-in never issued. */
	public static JSONObject accountOf(String accessToken) {
		return accessToken == null ? null : issuedTokens.get(accessToken);
	}
}
