/*
 * Lives for one intent. onCreate hands the launching intent to the WeChat API, which dispatches it
 * to onResp, then finish closes the screen without showing anything.
 */
package com.soltevio.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.soltevio.share.tencent.wechat.NvTencentWechatClient;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to the sign-in request and stores its code where
 * NvTencentWechatClient reads it.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, NvTencentWechatClient.APP_ID, true).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Other response types and any non-OK error code store nothing, so an earlier stored code
		// is left as it was.
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			getSharedPreferences(NvTencentWechatClient.PREFERENCES_NAME, Context.MODE_APPEND).edit()
					.putString(NvTencentWechatClient.KEY_CODE, ((SendAuth.Resp) resp).code).commit();
		}
	}
}
