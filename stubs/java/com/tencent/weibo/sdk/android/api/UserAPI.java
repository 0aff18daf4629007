// Stand-in for the Tencent Weibo SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

public class UserAPI extends BaseAPI {

	public UserAPI(AccountModel account) {
		super(account);
	}

	public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> cls, int resultType) {
		answer(callback, owner -> new JSONObject().put("nick", owner.optString("nick"))
				.put("head", owner.optString("head")));
	}
}
