/*
 * Connects native code to the WeChat SDK and WeChat's OAuth web API for sign-in, profile lookup
 * and webpage sharing. Authorize starts sign-in through the WeChat app, and GetAuthoriseOpenID
 * turns a stored code or refresh token into an access token and openid, kept in SharedPreferences
 * under PREFERENCES_NAME. GetUserInfo reads those values to call the profile API. Results reach
 * native code through notifywechatAuthorizeChange, with type 1 for authorize and 5 for user info,
 * or as return codes where -4 means WeChat is not installed. Authorize, Isauthorize, GetUserInfo
 * and Share check the install state first.
 */
package com.soltevio.share.tencent.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.soltevio.share.Utils.NvShareUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class NvTencentWechatClient{
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
	
	private static final String TAG = "NvTencentWechatClient";
	/**
	 * Store shared by all methods: GetAuthoriseOpenID writes the tokens and openid, and the whole
	 * store, code included, is cleared on Unauthorize or when a token is rejected.
	 */
	public static final String PREFERENCES_NAME = "com_video360_wechat_android";
	private static final String KEY_OPEN_ID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_REFRESH_TOKEN = "refresh_token";
	/**
	 * Public, and only read in this class; a stored code counts as authorized, and
	 * GetAuthoriseOpenID exchanges it for tokens.
	 */
	public static final String KEY_CODE = "code";
	private Activity m_activity = null;
	private Context context = null;
	private IWXAPI api;
    /**
     * Install state sampled once at construction; IsWXappSupport returns this cached value.
     */
    private boolean wxappinstalled = false;
    private boolean sendmessage = false;
	/**
	 * Native callback; errorCode is 0 on success and -2 on failure, and data carries the profile
	 * string.
	 */
	private static native void notifywechatAuthorizeChange(int type, String msg, int errorCode, String data);

	public NvTencentWechatClient(Activity acti) {
		try {
			m_activity = acti;
			context = m_activity.getApplicationContext();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);
		wxappinstalled = api.isWXAppInstalled();
		if (wxappinstalled) {
			//communicate with WXapp
			api.registerApp(APP_ID);
		}
	}

	/**
	 * Stored tokens or a stored code count as success: type 1 is notified and 0 returned with no
	 * network check, so a stale token is only found later by GetAuthoriseOpenID.
	 */
	public int Authorize() {
		if (!IsWXappSupport()){
			return -4;
		}else{
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
			String openId = pref.getString(KEY_OPEN_ID, "");
			String code = pref.getString(KEY_CODE, "");
			if (!NvShareUtils.isStrNullOrEmpty(accessToken) && !NvShareUtils.isStrNullOrEmpty(openId)) {
				notifywechatAuthorizeChange(1, "", 0, "");
			} else if(!NvShareUtils.isStrNullOrEmpty(code)){
				notifywechatAuthorizeChange(1, "", 0, "");
			}else{
				//1 when the auth request was sent, 0 when it failed
				return SendAuthReq() ? 1 : 0;
			}
		}
		return 0;
	}
	
	public boolean SendAuthReq() {
        // Unauthorize unregisters the app, so it registers again before each request.
        api.registerApp(APP_ID);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "meicam_auth_req";
        // sendReq only reports whether the request reached WeChat; the user's answer is not
        // handled in this class.
        return api.sendReq(req);
    }
	
	/**
	 * Makes sure a usable access token and openid are stored: it verifies the saved token,
	 * refreshes it when rejected, or exchanges a saved code for one. Returns 0 on success or when
	 * nothing is stored, and -1 on any failure. What the server rejects is dropped, so the next
	 * Authorize sends a new request. It does blocking network calls, so it must not run on the
	 * main thread.
	 */
	public int GetAuthoriseOpenID() {
		int retValue = 0;
		
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
		String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
		String openId = pref.getString(KEY_OPEN_ID, "");
		if (!NvShareUtils.isStrNullOrEmpty(accessToken) && !NvShareUtils.isStrNullOrEmpty(openId)) {
			// Only a parsed response with errcode "0" and errmsg "ok" counts as valid. Any other
			// parsed answer triggers a refresh, while unparsable text sets -1 and skips the
			// refresh.
			boolean shouldRefreshAccessToken = false;
			String verifyTokenUrl = "https://api.weixin.qq.com/sns/auth?access_token=" + accessToken +
					"&openid=" + openId;
			String verifyTokenUrlResp = NvShareUtils.getHtmlByteArray(verifyTokenUrl);
			try {
				JSONObject verifyTokenJsonObj = new JSONObject(verifyTokenUrlResp);
				String errCode = null;
				String errMsg = null;
				if (verifyTokenJsonObj.has("errcode")) {
					errCode = verifyTokenJsonObj.getString("errcode");
				}
				if (verifyTokenJsonObj.has("errmsg")) {
					errMsg = verifyTokenJsonObj.getString("errmsg");
				}
				if ("0".equals(errCode) && "ok".equals(errMsg)) {
					Log.d(TAG, "verify Token and OpenId succeed: " + " openId: " + openId);
				} else {
					shouldRefreshAccessToken = true;
					Log.d(TAG, "verify accessToken and openId Error: errCode: " + errCode + " errMsg: " + errMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				retValue = -1;
			}
			
			if (shouldRefreshAccessToken) {
				String refreshToken = pref.getString(KEY_REFRESH_TOKEN, "");
				if (!NvShareUtils.isStrNullOrEmpty(refreshToken)) {
					//如果refreshtoken存在，则刷新accesstoken和refreshtoken
					String refreshTokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+APP_ID+
							"&grant_type=refresh_token&refresh_token="+refreshToken;
					String refreshTokenUrlResp = NvShareUtils.getHtmlByteArray(refreshTokenUrl);
					try {
						JSONObject refreshTokenJsonObj = new JSONObject(refreshTokenUrlResp);
						if (refreshTokenJsonObj.has("errcode")) {
							//返回错误码时刷新accesstoken失败
							String errCode = refreshTokenJsonObj.getString("errcode");
							String errMsg = refreshTokenJsonObj.getString("errmsg");
							Log.d(TAG, "refresh accessToken failed: errCode: " + errCode + " errMsg: " + errMsg);
							pref.edit().clear().commit();
							retValue = -1;
						} else {
							//保存新的accesstoken，refreshtoken。openid等信息
							accessToken = refreshTokenJsonObj.getString("access_token");
							refreshToken = refreshTokenJsonObj.getString("refresh_token");
							openId = refreshTokenJsonObj.getString("openid");
							// expires_in and scope are read only to require them. If either is
							// missing, the JSONException is thrown before the editor runs, so
							// nothing is saved and -1 is returned.
							refreshTokenJsonObj.getLong("expires_in");
							refreshTokenJsonObj.getString("scope");
							SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).edit();
							editor.putString(KEY_ACCESS_TOKEN, accessToken);
							editor.putString(KEY_REFRESH_TOKEN, refreshToken);
							editor.putString(KEY_OPEN_ID, openId);
							editor.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						retValue = -1;
					}
				} else {
					Log.d(TAG, "refreshToken was not exist");
					pref.edit().clear().commit();
					retValue = -1;
				}
			}
			
			
		} else {
			//获取不到accesstoken
			//尝试取getAccessToken
			String code = pref.getString(KEY_CODE, "");
			// With neither tokens nor a code there is nothing to check, so retValue stays 0 and
			// GetUserInfo then reports the empty openid.
			if (!NvShareUtils.isStrNullOrEmpty(code)) {
				//如果code存在，则获取accesstoken	
				String access_tokenReqUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" +APP_ID+
						"&secret=" + APP_SECRET + "&code=" + code + "&grant_type=authorization_code";
				String urlResp = NvShareUtils.getHtmlByteArray(access_tokenReqUrl);
				try {
					JSONObject jsonObj = new JSONObject(urlResp);
					if (jsonObj.has("errcode")){
						//返回错误码时无法获取access_token
						String errCode = jsonObj.getString("errcode");
						String errMsg = jsonObj.getString("errmsg");
						Log.d(TAG, "get accessToken failed: errCode: " + errCode + " errMsg: " + errMsg);
						pref.edit().clear().commit();
						retValue = -1;
					}else{
						//正确返回时取access_token, openid
						accessToken = jsonObj.getString("access_token");
						String refreshToken = jsonObj.getString("refresh_token");
						openId = jsonObj.getString("openid");
						long expires_in = jsonObj.getLong("expires_in");
						String scope = jsonObj.getString("scope");
						Log.d(TAG, "get accessToken succeed: " +
								" openId: " + openId +
								" expires_in: " + expires_in +
								" scope: " + scope);
						
						SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).edit();
						editor.putString(KEY_ACCESS_TOKEN, accessToken);
						editor.putString(KEY_REFRESH_TOKEN, refreshToken);
						editor.putString(KEY_OPEN_ID, openId);
						// The code stays stored after a successful exchange; later calls find the
						// tokens and take the verify branch instead.
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					retValue = -1;
				}
			}
			
		}
		return retValue;
	}

	/**
	 * Only the install state is checked, so 0 does not mean a token is stored.
	 */
	public int Isauthorize() {
		if (!IsWXappSupport()){
			return -4;
		}else{
			return 0;
		}
	}

	public void Unauthorize() {
		// Clears the tokens, the openid and any code, so the next Authorize starts a fresh
		// request.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND).edit().clear().commit();
		if (IsWXappSupport()) {
			api.unregisterApp();
		}
	}
	
	/**
	 * Runs GetAuthoriseOpenID's blocking requests plus one more, so it must run off the main
	 * thread. Without WeChat installed, it returns with no notification.
	 */
	public void GetUserInfo() {
		if (!IsWXappSupport()){
			return;
		}
		int retValue = GetAuthoriseOpenID();
		if (retValue < 0){
			notifywechatAuthorizeChange(5, "Get authorise open id failed", -2, "");
		}else{
			// Preferences are read again because GetAuthoriseOpenID may have just refreshed or
			// replaced the tokens.
			SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
			String accessToken = pref.getString(KEY_ACCESS_TOKEN, "");
			String openId = pref.getString(KEY_OPEN_ID, "");
			if (!NvShareUtils.isStrNullOrEmpty(accessToken) && !NvShareUtils.isStrNullOrEmpty(openId)) {
				String getUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken +
						"&openid=" + openId;
				String getUserInfoResp = NvShareUtils.getHtmlByteArray(getUserInfoUrl);
				try {
					JSONObject getUserInfoJsonObj = new JSONObject(getUserInfoResp);
					if (getUserInfoJsonObj.has("errcode")) {
						getUserInfoJsonObj.getString("errcode");
						String errMsg = getUserInfoJsonObj.getString("errmsg");
						notifywechatAuthorizeChange(5, errMsg, -2, "");
					} else {
						getUserInfoJsonObj.getString("openid");
						String nickname = getUserInfoJsonObj.getString("nickname");
						String sex = getUserInfoJsonObj.getString("sex");
						String province = getUserInfoJsonObj.getString("province");
						String city = getUserInfoJsonObj.getString("city");
						String country = getUserInfoJsonObj.getString("country");
						String headimgurl = getUserInfoJsonObj.getString("headimgurl");
						getUserInfoJsonObj.getString("privilege");
						// Every field read here must be present, privilege and unionid included,
						// or the catch reports failure. On success, msg carries the unionid and
						// data carries the "nick=...&imgurl=..." string.
						String unionid = getUserInfoJsonObj.getString("unionid");
						String data = "nick=" + nickname + "&sex=" + sex + "&country=" + country
								+ "&province=" + province + "&city=" + city + "&imgurl=" + headimgurl;
						notifywechatAuthorizeChange(5, unionid, 0, data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notifywechatAuthorizeChange(5, "", -2, "");
				}
			} else {
				notifywechatAuthorizeChange(5, "authorise open id is empty", -2, "");
			}
		}
		
	}
	
	/**
	 * Returns -4 without WeChat, -5 when the client's API level is at or below the constant and
	 * sharetime asks for the timeline, -1 when sendReq fails, and 0 otherwise. A sharetime of 0 or
	 * less sends to a chat; above 0 sends to the timeline.
	 */
	public int Share(String content, String videoUrl, int sharetime, int videoWidth, int videoHeight, byte[] videoImgBts) {
		if (!IsWXappSupport()){
			return -4;
		}
		
		//old wechat clients cannot share to the timeline
		if (api.getWXAppSupportAPI() <= 0x21020001 && sharetime > 0) {
			return -5;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = videoUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.description = content;
		msg.title = content;
		
		Bitmap VideoThumb = null;
		// videoImgBts must hold raw ARGB_8888 pixels at 4 bytes each, or copyPixelsFromBuffer
		// throws; a 160x90 thumb needs 160*90*4 = 57600 bytes. Without a width, a height or the
		// bytes, no thumbnail is sent.
		if (videoWidth != 0 && videoHeight != 0 && videoImgBts != null) {
			ByteBuffer bytebuffer = ByteBuffer.wrap(videoImgBts);
			VideoThumb = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
			VideoThumb.copyPixelsFromBuffer(bytebuffer);
			msg.thumbData = bmpToByteArray(VideoThumb, true);
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = sharetime <= 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		//send message to wechat client
		api.registerApp(APP_ID);
		sendmessage = api.sendReq(req);
		return sendmessage ? 0 : -1;
	}
	
	public boolean IsWXappSupport() {
		return wxappinstalled;
	}
	
	/**
	 * Returns the JPEG bytes of bmp. With needRecycle true the bitmap is recycled and must not be
	 * used afterwards; Share passes true for the thumbnail it has just built.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		//lower the jpeg quality until the thumb image fits in 32 KB
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		// Loops while over 32 * 1024 bytes. Quality drops by 10 each time, from 100 to 90 and so on,
		// down to 0; a thumb still too big then is returned as it is, and WeChat refuses the share.
		while (output.toByteArray().length > 32 * 1024 && quality > 0) {
			output.reset();
			quality -= 10;
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
		}
		if (needRecycle) {
			bmp.recycle();
		}

		// The bytes are copied out before close; closing a ByteArrayOutputStream does not affect
		// them.
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Gives a request id such as "webpage" followed by the current milliseconds, or just the
	 * milliseconds when type is null; two calls in the same millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : 
				type + System.currentTimeMillis();
	}
}
