// Stand-in for the Tencent Weibo SDK's web sign-in page (the page can't be reached here): signs in
// the account that AuthHelper.account holds, saves its token through Util and finishes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AuthHelper.account == null) {
			setResult(RESULT_CANCELED);
		} else {
			WeiboToken token = AuthHelper.issueToken();
			Context context = getApplicationContext();
			Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
			Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
			Util.saveSharePersistent(context, "OPEN_ID", token.openID);
			Util.saveSharePersistent(context, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000L));
			setResult(RESULT_OK);
		}
		finish();
	}
}
