// Stand-in for the QQ open SDK (no Tencent SDK is served here): answers the profile of the account
// that a token issued by Tencent.login belongs to.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers synchronously, whereas the QQ SDK answers after a network request.
	 */
	public void getUserInfo(IUiListener listener) {
		JSONObject account = Tencent.accountOf(token.accessToken);
		if (account == null || token.expiresAt < System.currentTimeMillis()) {
			listener.onError(new UiError(100030, "access token invalid", token.accessToken));
			return;
		}
		try {
			JSONObject profile = new JSONObject();
			for (String key : new String[] {"nickname", "gender", "province", "city", "figureurl_qq_2"}) {
				profile.put(key, account.opt(key));
			}
			profile.put("ret", 0);
			listener.onComplete(profile);
		} catch (Exception e) {
			listener.onError(new UiError(-1, e.toString(), null));
		}
	}
}
