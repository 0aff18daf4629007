// Stand-in for the Tencent Weibo SDK's API calls (the Weibo server can't be reached here): they
// answer through HttpCallback at once, for a token that AuthHelper issued.
package com.tencent.weibo.sdk.android.api;

import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAPI {
	protected final AccountModel account;

	protected BaseAPI(AccountModel account) {
		this.account = account;
	}

	/** Answers the callback with data under "data", or as expired for a token AuthHelper never issued. */
	protected void answer(HttpCallback callback, Answer answer) {
		JSONObject owner = AuthHelper.accountOf(account.getAccessToken());
		if (owner == null) {
			callback.onResult(new ModelResult(false, true, "access token invalid", null));
			return;
		}
		try {
			callback.onResult(new ModelResult(true, false, "", new JSONObject().put("data", answer.data(owner))));
		} catch (JSONException e) {
			callback.onResult(new ModelResult(false, false, e.toString(), null));
		}
	}

	protected interface Answer {
		JSONObject data(JSONObject owner) throws JSONException;
	}
}
