// Stand-in for the WeChat SDK and app (none is served here). WeChat counts as installed when the
// package manager holds com.tencent.mm; a sign-in answers from `account` through the app's
// .wxapi.WXEntryActivity, and a share goes to WeChat as an Intent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import org.json.JSONObject;

/**
 * Imitates the WeChat SDK's IWXAPI. sendReq works only after registerApp has found WeChat
 * installed. For a sign-in it starts the app's own entry activity, with extras holding the outcome
 * and a one-time code from WXApiServer, and handleIntent turns those extras back into a
 * SendAuth.Resp for the handler.
 */
public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND_MESSAGE = "com.tencent.mm.SEND_MESSAGE";
	public static final int THUMB_LIMIT = 32768;
	public static final String EXTRA_ERR_CODE = "_wxapi_errcode";
	public static final String EXTRA_CODE = "_wxapi_code";
	public static final String EXTRA_STATE = "_wxapi_state";

	/** The account signed in to WeChat on this phone (profile with "openid"); null: the user declines. */
	public static JSONObject account;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private final Context context;
		private final String appId;
		private boolean registered;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		private PackageInfo wechat() {
			try {
				return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}

		@Override
		public boolean isWXAppInstalled() {
			return wechat() != null;
		}

		@Override
		public int getWXAppSupportAPI() {
			PackageInfo info = wechat();
			return info == null ? 0 : info.versionCode;
		}

		@Override
		public boolean registerApp(String appId) {
			registered = isWXAppInstalled();
			return registered;
		}

		@Override
		public void unregisterApp() {
			registered = false;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!registered || !isWXAppInstalled()) {
				return false;
			}
			if (req instanceof SendAuth.Req) {
				String app = context.getPackageName();
				Intent answer = new Intent().setClassName(app, app + ".wxapi.WXEntryActivity")
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				if (account == null) {
					answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
				} else {
					answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
							.putExtra(EXTRA_CODE, WXApiServer.issueCode(appId, account));
				}
				context.startActivity(answer);
				return true;
			}
			if (req instanceof SendMessageToWX.Req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage message = send.message;
				if (message.thumbData != null && message.thumbData.length > THUMB_LIMIT) {
					return false;
				}
				context.startActivity(new Intent(ACTION_SEND_MESSAGE).setPackage(WECHAT_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("transaction", send.transaction)
						.putExtra("scene", send.scene)
						.putExtra("title", message.title)
						.putExtra("description", message.description)
						.putExtra("webpageUrl", message.mediaObject.webpageUrl)
						.putExtra("thumbData", message.thumbData));
				return true;
			}
			return false;
		}

		@Override
		public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
				return;
			}
			// Every answer becomes a SendAuth.Resp, so a share never reaches onResp. The WeChat
			// SDK instead reports a share to onResp as a SendMessageToWX.Resp.
			SendAuth.Resp resp = new SendAuth.Resp();
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
			resp.code = intent.getStringExtra(EXTRA_CODE);
			resp.state = intent.getStringExtra(EXTRA_STATE);
			handler.onResp(resp);
		}
	}
}
