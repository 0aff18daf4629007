// Stand-in for the WeChat API server (https://api.weixin.qq.com), which can't be reached here:
// install() answers that host in this process, from the codes the WeChat stand-in issued and the
// account they belong to; every other address goes to the JDK's own handler.
package com.tencent.mm.sdk.openapi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps sign-in codes, access tokens and refresh tokens in static maps, guarded by the class lock.
 * A code trades once for a token pair. A refresh drops the old pair and issues new tokens on the
 * same grant. /sns/auth and /sns/userinfo accept only an unexpired token whose grant belongs to
 * the openid given.
 */
public class WXApiServer {
	public static final String HOST = "api.weixin.qq.com";
	public static final long EXPIRES_IN_SECONDS = 7200L;

	private static final Map<String, JSONObject> codes = new HashMap<>();
	private static final Map<String, Grant> accessTokens = new HashMap<>();
	private static final Map<String, Grant> refreshTokens = new HashMap<>();
	private static boolean installed;

	private static class Grant {
		final String appId;
		final JSONObject account;
		String accessToken;
		/**
		 * Only expireAccessTokens sets this, and no clock is ever checked, whereas the WeChat
		 * server makes a token lapse by itself once expires_in seconds have passed.
		 */
		boolean expired;

		Grant(String appId, JSONObject account) {
			this.appId = appId;
			this.account = account;
		}
	}

	/** Routes https requests for HOST to this stand-in, for the rest of this process. */
	public static synchronized void install() throws IOException {
		if (installed) {
			return;
		}
		final URL jdkHttps = new URL("https://localhost/");
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL url) throws IOException {
				if (HOST.equals(url.getHost())) {
					return new Answer(url);
				}
				return new URL(jdkHttps, url.toExternalForm()).openConnection();
			}
		});
		installed = true;
	}

	/** Makes every access token issued so far expire, as two hours would. */
	public static synchronized void expireAccessTokens() {
		for (Grant grant : accessTokens.values()) {
			grant.expired = true;
		}
	}

	static synchronized String issueCode(String appId, JSONObject account) {
		String code = newId();
		codes.put(appId + "|" + code, account);
		return code;
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static JSONObject error(int errcode, String errmsg) throws JSONException {
		return new JSONObject().put("errcode", errcode).put("errmsg", errmsg);
	}

	private static JSONObject tokens(Grant grant, String refreshToken) throws JSONException {
		grant.accessToken = newId();
		grant.expired = false;
		accessTokens.put(grant.accessToken, grant);
		refreshTokens.put(refreshToken, grant);
		return new JSONObject().put("access_token", grant.accessToken).put("expires_in", EXPIRES_IN_SECONDS)
				.put("refresh_token", refreshToken).put("openid", grant.account.optString("openid"))
				.put("scope", "snsapi_userinfo");
	}

	/** The live grant of accessToken for openid, or null. */
	private static Grant live(Map<String, String> query) {
		Grant grant = accessTokens.get(query.get("access_token"));
		boolean valid = grant != null && !grant.expired && grant.account.optString("openid").equals(query.get("openid"));
		return valid ? grant : null;
	}

	static synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
		switch (path) {
		case "/sns/oauth2/access_token": {
			JSONObject account = codes.remove(query.get("appid") + "|" + query.get("code"));
			if (account == null || !"authorization_code".equals(query.get("grant_type"))) {
				return error(40029, "invalid code");
			}
			return tokens(new Grant(query.get("appid"), account), newId());
		}
		case "/sns/auth":
			return live(query) == null ? error(42001, "access_token expired") : error(0, "ok");
		case "/sns/oauth2/refresh_token": {
			Grant grant = refreshTokens.get(query.get("refresh_token"));
			if (grant == null || !grant.appId.equals(query.get("appid"))
					|| !"refresh_token".equals(query.get("grant_type"))) {
				return error(40030, "invalid refresh_token");
			}
			refreshTokens.remove(query.get("refresh_token"));
			accessTokens.remove(grant.accessToken);
			return tokens(grant, newId());
		}
		case "/sns/userinfo": {
			Grant grant = live(query);
			if (grant == null) {
				return error(42001, "access_token expired");
			}
			JSONObject profile = new JSONObject();
			for (String key : new String[] {"openid", "nickname", "sex", "province", "city", "country",
					"headimgurl", "unionid"}) {
				profile.put(key, grant.account.opt(key));
			}
			return profile.put("privilege", new JSONArray());
		}
		default:
			return null;
		}
	}

	private static class Answer extends HttpURLConnection {
		private JSONObject body;

		Answer(URL url) {
			super(url);
		}

		@Override
		public void connect() throws IOException {
			if (connected) {
				return;
			}
			Map<String, String> query = new HashMap<>();
			if (url.getQuery() != null) {
				for (String pair : url.getQuery().split("&")) {
					String[] kv = pair.split("=", 2);
					query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
			try {
				body = answer(url.getPath(), query);
			} catch (JSONException e) {
				throw new IOException(e);
			}
			connected = true;
		}

		@Override
		public int getResponseCode() throws IOException {
			connect();
			return body == null ? HTTP_NOT_FOUND : HTTP_OK;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			if (getResponseCode() != HTTP_OK) {
				throw new IOException("no such API: " + url.getPath());
			}
			return new ByteArrayInputStream(body.toString().getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public void disconnect() {
			connected = false;
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}
}
