// Stand-in for the Tencent Weibo SDK (no Tencent SDK is served here): keeps each post it is sent,
// and tells from Util's EXPIRES_IN and AUTHORIZETIME whether the sign-in has expired.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A post goes into the static list only when AuthHelper issued the account's token. The reply's id
 * is the list's size after adding, so the first post gets 1.
 */
public class WeiboAPI extends BaseAPI {

	public static class Post {
		public final String openId;
		public final String content;
		public final Bitmap picture;

		Post(String openId, String content, Bitmap picture) {
			this.openId = openId;
			this.content = content;
			this.picture = picture;
		}
	}

	/** Every post sent, oldest first. */
	public static final List<Post> posts = new ArrayList<>();

	public WeiboAPI(AccountModel account) {
		super(account);
	}

	public boolean isAuthorizeExpired(Context context) {
		try {
			long expiresIn = Long.parseLong(Util.getSharePersistent(context, "EXPIRES_IN"));
			long authorizeTime = Long.parseLong(Util.getSharePersistent(context, "AUTHORIZETIME"));
			return System.currentTimeMillis() / 1000L >= authorizeTime + expiresIn;
		} catch (NumberFormatException e) {
			return true;
		}
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		addPic(context, content, format, longitude, latitude, null, syncflag, compatibleflag, callback, cls, resultType);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		answer(callback, owner -> {
			posts.add(new Post(owner.optString("openid"), content, pic));
			return new JSONObject().put("id", posts.size()).put("time", System.currentTimeMillis() / 1000L);
		});
	}
}
