/*
 * Runs the Tencent Weibo login as soon as it is created and saves the resulting token in the SDK's
 * shared persistent store, where NvTencentWeiboClient reads it. It first tries single sign-on
 * through AuthHelper. If the Weibo app is missing or its version does not match, it falls back to
 * the SDK's Authorize activity and checks the store once that activity returns. Native code gets
 * each outcome through notifyTencentAuthorizeChange: 0 for success, -2 for failure, and 1 when the
 * fallback screen is opened.
 */
package com.soltevio.share.tencent.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;

public class TencentAuthorizeActivity extends Activity {
    
    private final static String TAG = "NvTencentWeiboClient";//Debug tag
    private Context context = null;
    
    private final static String app_secket = "YOUR_APP_SECRET";
    private final static long Key = 0L;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature must be called before any content is set, so it comes before the
        // login starts.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getApplicationContext();
        Authorize();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        String accessToken = Util.getSharePersistent(getApplicationContext(), "ACCESS_TOKEN");
        if( accessToken == null || "".equals(accessToken) ){
        	notifyTencentAuthorizeChange(-2, "");
    	}else{
    		notifyTencentAuthorizeChange(0, "");
    	}
        finish();
	}
	
	/**
     * 授权接口
     * @return boolean true:已授权或转入授权页面进行授权;false:授权失败
     */
	public boolean Authorize(){
    	boolean result = false;
    	try{
    		String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
            // Single sign-on starts for a missing, empty or expired token; a valid token skips
            // straight to returning true.
            if( accessToken == null || "".equals(accessToken) || new WeiboAPI(new AccountModel(accessToken)).isAuthorizeExpired(context) ){
            	//判断手机是否安装了腾讯微博
                OnAuthListener mOnAuthListener = new OnAuthListener() {
					@Override
					public void onWeiBoNotInstalled() {
						//手机未安装腾讯微博
						AuthHelper.unregister(context);
                   	 	// Falls back to the SDK's own login screen and reports 1, meaning "still
                   	 	// in progress"; the final result comes from onActivityResult.
                   	 	Intent i = new Intent(TencentAuthorizeActivity.this, Authorize.class);
                   	 	startActivityForResult(i, 1);
                   	 	notifyTencentAuthorizeChange(1,"");
					}
					
					@Override
					public void onWeiboVersionMisMatch() {
						//客户端版本不匹配
						AuthHelper.unregister(context);
                   	 	Intent i = new Intent(TencentAuthorizeActivity.this, Authorize.class);
                   	 	startActivityForResult(i, 1);
                   	 	notifyTencentAuthorizeChange(1,"");
					}
					
					@Override
					public void onAuthFail(int result, String err) {
						//授权失败
						AuthHelper.unregister(context);
                        // The failure code and message from the SDK are not passed on; native code
                        // only sees -2.
                        notifyTencentAuthorizeChange(-2,"");
                        finish();
					}
					
					@Override
					public void onAuthPassed(String name, WeiboToken token) {
						//授权成功，获取授权令牌
						  Util.saveSharePersistent(context, "ACCESS_TOKEN", token.accessToken);
						  Util.saveSharePersistent(context, "EXPIRES_IN", String.valueOf(token.expiresIn));
						  Util.saveSharePersistent(context, "OPEN_ID", token.openID);
						  Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
						  Util.saveSharePersistent(context, "CLIENT_ID", String.valueOf(TencentAuthorizeActivity.Key));
						  Util.saveSharePersistent(context, "AUTHORIZETIME",
					              String.valueOf(System.currentTimeMillis() / 1000l));
						  AuthHelper.unregister(context);
                          notifyTencentAuthorizeChange(0,"");
                          finish();						  
					}
				
                };                
                
                // The listener must be registered before auth is called so that the sign-on reply
                // reaches it; auth's boolean becomes this method's result.
                AuthHelper.register(context, Key, app_secket, mOnAuthListener);
                result = AuthHelper.auth(TencentAuthorizeActivity.this, "");
            }else{
            	// The token is still valid, so no sign-on flow is started.
            	result = true;
            }
    	}catch(Exception e){
    		Log.e(TAG, e.getMessage());
    		result = false;
    	}
    	return result;
    }
    
    private static native void notifyTencentAuthorizeChange(final int taskID, final String str);
}
