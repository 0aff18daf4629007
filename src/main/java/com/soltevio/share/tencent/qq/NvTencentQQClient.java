/*
 * Wraps the Tencent QQ SDK so native code can log in, fetch the user's profile and share links to
 * a QQ friend or to Qzone. Each action is asynchronous, and its outcome reaches native code
 * through notifyQQClientChange rather than a return value. The type is 1 for login, 4 for share
 * and 5 for user info, and errorCode is 0 for success or -2 for cancel or failure. The session
 * held by the Tencent instance decides whether Login shows the QQ page and whether GetUserInfo
 * sends a request at all.
 */
package com.soltevio.share.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class NvTencentQQClient {
	
	private static final String TAG = "NvTencentQQClient";	
	/**
	 * App id passed to Tencent.createInstance in the constructor; being static, every instance
	 * uses the same value.
	 */
	private static String m_Appid = "YOUR_QQ_APP_ID";
	private Activity m_Activity;
	private Tencent m_Tencent;
	private Context context = null;
	/**
	 * Implemented in native code; data carries the payload on success, and msg carries the SDK
	 * error message when there is one.
	 */
	private static native void notifyQQClientChange(int type, String msg, int errorCode, String data);
	
	public NvTencentQQClient(Activity activity){
		try {
			m_Activity = activity;
			context = m_Activity.getApplicationContext();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		m_Tencent = Tencent.createInstance(m_Appid, context);
		
	}	

	public int Authorize() {
		//open the qq authorize page when no valid session exists
		Login();
		// Login may only open the QQ page and return, so this reports the session as it stands
		// right now, 0 or -2; the real login outcome arrives later as notification type 1.
		return Isauthorize();
	}

	public int Isauthorize() {
		return m_Tencent.isSessionValid() ? 0 : -2;
	}

	public void Unauthorize() {
		//remove auth info
		m_Tencent.logout(context);
	}
	
	public void GetUserInfo() {
		// Without a session no request is made, and native code gets a type 5 failure at once.
		if (!m_Tencent.isSessionValid()){
			notifyQQClientChange(5, "", -2, "");
		}else{
			IUiListener qqUserInfoListener = new IUiListener(){
				@Override
				public void onCancel() {
					notifyQQClientChange(5, "", -2, "");
				}
				@Override
				public void onComplete(Object response) {
					try{
					    // If any of the five keys is missing, getString throws, and the catch
					    // turns it into a type 5 failure with empty data.
					    JSONObject jsonObject = (JSONObject)response;
					    String nickname = jsonObject.getString("nickname");
					    String sex = jsonObject.getString("gender");
					    String province = jsonObject.getString("province");
					    String city = jsonObject.getString("city");
					    String headimgurl = jsonObject.getString("figureurl_qq_2");
					    String data = "nick=" + nickname + "&sex=" + sex + "&province=" + province + "&city="
								+ city + "&imgurl=" + headimgurl;
					    notifyQQClientChange(5, "", 0, data);
					}catch(Exception e){
						Log.e(TAG, e.getMessage());
						notifyQQClientChange(5, "", -2, "");
					}
				}
				@Override
				public void onError(UiError e) {
					notifyQQClientChange(5, e.errorMessage, -2, "");
				}
			};
			// The profile request uses the token that Login stored on m_Tencent, so it only
			// succeeds after a login has completed.
			UserInfo mInfo = new UserInfo(context, m_Tencent.getQQToken());
			mInfo.getUserInfo(qqUserInfoListener);
		}
	}
	
	/**
	 * Always returns 0; the share outcome arrives later through qqShareListener as type 4. An
	 * empty imgaddr leaves the image out, and Qzone takes the image as a one-item list under the
	 * same key.
	 */
	public int Share(String title, String content, String taregeturl, String imgaddr, String appname, int sharetime) {
		Bundle bundle = new Bundle();
		//-1 shares to a qq friend, any other value shares to qzone
		if (sharetime == -1){
			bundle.putString("title", title);
			bundle.putString("targetUrl",  taregeturl);
			bundle.putString("summary",  content);
			if (!imgaddr.isEmpty()){
				bundle.putString("imageUrl", imgaddr);
			}
			bundle.putString("appName",  appname);
			bundle.putInt("req_type", 1);
			bundle.putInt("cflag", 2);
			m_Tencent.shareToQQ(m_Activity, bundle , qqShareListener);
		}else{
			bundle.putInt("req_type", 1);
			bundle.putString("title", title);
			bundle.putString("summary",  content);
			bundle.putString("targetUrl",  taregeturl);
			if (!imgaddr.isEmpty()){
				ArrayList<String> imageUrls = new ArrayList<>();
				imageUrls.add(imgaddr);
				bundle.putStringArrayList("imageUrl", imageUrls);
			}
			m_Tencent.shareToQzone(m_Activity, bundle, qqShareListener);
		}
	
		return 0;
	}

	/**
	 * One listener serves both the QQ friend path and the Qzone path, so native code cannot tell
	 * them apart from the notification.
	 */
	IUiListener qqShareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    	notifyQQClientChange(4, "", -2, "");
	    }
	    @Override
	    public void onComplete(Object response) {
			notifyQQClientChange(4, "", 0, "");
	    }
	    @Override
	    public void onError(UiError e) {
	    	notifyQQClientChange(4, e.errorMessage, -2, "");

	    }
	};
	
	private void Login(){
		IUiListener qqLoginListener = new IUiListener(){
			@Override
			public void onCancel() {
				notifyQQClientChange(1, "", -2, "");
			}
			@Override
			public void onComplete(Object response) {
				try{
				    JSONObject jsonObject = (JSONObject)response;
				    String accessToken = jsonObject.getString("access_token");
				    String expires = jsonObject.getString("expires_in");
				    String openId = jsonObject.getString("openid");
				    // Storing the token and openid on m_Tencent is what makes isSessionValid true
				    // for later Authorize and GetUserInfo calls.
				    m_Tencent.setAccessToken(accessToken, expires);
				    m_Tencent.setOpenId(openId);
				    notifyQQClientChange(1, "", 0, "");

				}catch(Exception e){
					Log.e(TAG, e.getMessage());
					notifyQQClientChange(1, "", -2, "");
				}
			}
			@Override
			public void onError(UiError e) {
				notifyQQClientChange(1, e.errorMessage, -2, "");
			}
		};
		// With a session already valid nothing is shown, and native code hears the login succeeded.
		if (!m_Tencent.isSessionValid()){
			m_Tencent.login(m_Activity, "all", qqLoginListener);
		}else{
			notifyQQClientChange(1, "", 0, "");
		}
	}
}
