// Stand-in for the QQ open SDK (no Tencent SDK or QQ app is served here): signs in the account
// that `account` holds, keeps the session, and hands shares to QQ as an Intent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.SHARE_TO_QQ";
	public static final String ACTION_SHARE_TO_QZONE = "com.tencent.mobileqq.SHARE_TO_QZONE";
	public static final long EXPIRES_IN_SECONDS = 7776000L;

	/** The account signed in to QQ on this phone (profile with "openid"); null: the user declines. */
	public static JSONObject account;

	private static final Map<String, JSONObject> issuedTokens = new HashMap<>();

	private final QQToken token = new QQToken();

	/**
	 * appId is ignored here; the QQ SDK binds the instance to it.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/** The account an issued access token belongs to, or null for a token this stand-in never issued. */
	public static JSONObject accountOf(String accessToken) {
		return accessToken == null ? null : issuedTokens.get(accessToken);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		if (account == null) {
			listener.onCancel();
			return;
		}
		try {
			String accessToken = UUID.randomUUID().toString().replace("-", "");
			issuedTokens.put(accessToken, account);
			JSONObject answer = new JSONObject();
			answer.put("access_token", accessToken);
			answer.put("expires_in", EXPIRES_IN_SECONDS);
			answer.putOpt("openid", account.opt("openid"));
			listener.onComplete(answer);
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.toString(), null));
		}
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		token.accessToken = accessToken;
		token.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
	}

	public void setOpenId(String openId) {
		token.openId = openId;
	}

	public boolean isSessionValid() {
		return token.accessToken != null && token.openId != null && token.expiresAt > System.currentTimeMillis();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void logout(Context context) {
		token.accessToken = null;
		token.openId = null;
		token.expiresAt = 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(ACTION_SHARE_TO_QQ, activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(ACTION_SHARE_TO_QZONE, activity, params, listener);
	}

	private void share(String action, Activity activity, Bundle params, IUiListener listener) {
		String targetUrl = params.getString("targetUrl");
		if (targetUrl == null || targetUrl.isEmpty()) {
			listener.onError(new UiError(-6, "targetUrl is empty", null));
			return;
		}
		activity.startActivity(new Intent(action).setPackage(QQ_PACKAGE).putExtras(params));
		// This stub reports onComplete at once; the QQ SDK reports a share only after QQ returns
		// to the app.
		listener.onComplete(new JSONObject());
	}
}
