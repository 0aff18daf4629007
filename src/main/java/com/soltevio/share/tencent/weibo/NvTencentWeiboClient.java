/*
 * Wraps the Tencent Weibo SDK so native code can check, start and clear authorization, post a
 * message or picture, and fetch the user's nickname and avatar URL. Every method reads the access
 * token from the SDK's shared persistent store and builds a fresh AccountModel and API object from
 * it. Authorize hands the login flow to TencentAuthorizeActivity, which saves the token. Share and
 * GetUserInfo are asynchronous: they return at once, and their HttpCallback later sends the
 * outcome to native code through notifyChange.
 */
package com.soltevio.share.tencent.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.nio.ByteBuffer;

import org.json.JSONObject;

public class NvTencentWeiboClient {
	
	private final static String TAG = "NvTencentWeiboClient";  //Debug tag
	/**
	 * Only Authorize uses the activity, to launch the login screen; the application context is
	 * what the SDK store reads and writes.
	 */
	private Activity m_activity = null;
	private Context context = null;
	
	//腾讯微博appKey设置
	private final static long Key = 0L;
	private final static String app_secket = "YOUR_APP_SECRET";
	
	//构造函数
	public NvTencentWeiboClient(Activity acti){
		try{
			m_activity = acti;
			context = m_activity.getApplicationContext();
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 判断用户是否已经授权
	 * @return 0 已经授权，-2 未授权、授权过期或出错
	 */
	public int Isauthorize(){
		int result = -2;
		try{
			// The result becomes 0 only when a non-empty token is stored and the SDK reports it
			// unexpired; a missing token, an expired one or any exception leaves -2.
			String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
			if( accessToken != null && !"".equals(accessToken) ){
				AccountModel account = new AccountModel(accessToken);
				WeiboAPI baseapi = new WeiboAPI(account);
				if(!baseapi.isAuthorizeExpired(context)){
					result = 0;
				}	
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
		return result;
	}
	
	/** 
	 * 登陆授权
	 * @return 0 启动授权成功， -2 启动失败
	 */
	public int Authorize(){
		int result = 0;
		try{
			// The login activity is launched only when not already authorized, so 0 means either
			// "started" or "nothing to do"; the request code 1 is not used by this class.
			if(Isauthorize() != 0){
				m_activity.startActivityForResult(new Intent(m_activity, TencentAuthorizeActivity.class), 1);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
			result = -2;
		}
		return result;
	}
	
	/** 
	 * 清除授权消息
	 */
	public void Unauthorize(){
		try{
			// After this clears the store, the next Isauthorize call finds no ACCESS_TOKEN and
			// returns -2, so Share and GetUserInfo stop early.
			Util.clearSharePersistent(context);
		}catch(Exception e){
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 分享消息
	 * @param strShareText 消息内容
	 * @param iVideoWidth 选择的视频的宽度，不是视频需要设置为0
	 * @param iVideoHeight 选择的视频的高度，不是视频需要设置为0
	 * @param videoBytes 视频的ARGB数据。如果不设置为空，就需要设置宽度和高度。
	 * @return 0 接口已调用（出错时也返回0）,-1未授权
	 */
	public int Share(String strShareText, int iVideoWidth, int iVideoHeight, byte[] videoBytes){
		try{
			// The authorization check runs again here, so an expired token returns -1 before any
			// request is built.
			if(Isauthorize() != 0){
				return -1;
			}
			String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
			AccountModel account = new AccountModel(accessToken);
			WeiboAPI weiboAPI = new WeiboAPI(account);
			
			//回调函数，分享后的事件
			HttpCallback mCallBack = new HttpCallback() {
				@Override
				public void onResult(Object object) {
					String Msg = "";
					int result = -2;
					if(object != null){
						ModelResult mResult = (ModelResult) object;
						if (mResult.isExpires()) {
							//accessToken过期
							//需要再次去获取授权
							Msg = mResult.getError_message();
							result = -2;
						} else {
							if (mResult.isSuccess()) {
								Msg = "Success";
								result = 0;
							} else {
								Msg = mResult.getError_message();
								result = -2;
							}
						}
					}
					
					
					notifyChange(4, Msg, result, "");
				}
			};
			
			//定位经度和纬度，可以填写正确的
			double longitude = 0.0;
			double latitude = 0.0;
			
			// The picture path runs only when width, height and bytes are all given; ARGB_8888
			// needs 4 bytes per pixel, so 320x240 needs at least 307200 bytes, and
			// copyPixelsFromBuffer throws on a shorter buffer, which the catch below reports as
			// -2.
			if (iVideoWidth != 0 && iVideoHeight != 0 && videoBytes != null) { // 发布带图片的消息
				ByteBuffer videoData = ByteBuffer.wrap(videoBytes);
				Bitmap VideoBit = Bitmap.createBitmap(iVideoWidth, iVideoHeight, Bitmap.Config.ARGB_8888);
				VideoBit.copyPixelsFromBuffer(videoData);
				weiboAPI.addPic(context, strShareText,  "json", longitude, latitude, VideoBit, 0, 0, mCallBack, null, 4);
			}else{
				weiboAPI.addWeibo(context, strShareText, "json", longitude, latitude, 0, 0, mCallBack, null, 4);
			}
		}catch(Exception e1){
			Log.e(TAG, e1.getMessage());
			notifyChange(4, "", -2, "");
		}
		return 0;
	}
	
	
	/** 获取用户信息
	 *  该方法为异步获取，完成后会用notifyChange回调注册函数
	 */
	public void GetUserInfo(){
		try{
			// When unauthorized it returns without calling notifyChange, so native code gets no
			// task-5 reply at all.
			if(Isauthorize() != 0){
				return;
			}
			String accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
			AccountModel account = new AccountModel(accessToken);
			UserAPI userAPI = new UserAPI(account);
			//回调函数，获取用户信息后的事件
			HttpCallback mCallBack = new HttpCallback() {
				@Override
				public void onResult(Object object) {
					ModelResult result = (ModelResult)object;
					String strName = "";
					String strUrl = "";
					int error = -2;
					// error becomes 0 only when both "head" and "nick" are read; if "nick" fails,
					// the head URL is still built but the name stays empty and error stays -2.
					if(object != null && result.isSuccess())
					{
						String strIcoUrl = "";
					    try {
							JSONObject obj = (JSONObject)result.getObj();
					    	JSONObject js = obj.getJSONObject("data");
							strIcoUrl = js.getString("head");
							strName = js.getString("nick");
							error = 0;
						} catch (Exception e) {
							e.printStackTrace();
						}
					    if( strIcoUrl == null || "".equals(strIcoUrl) ){
					    	strUrl = "";
					    }else{
					    	// A non-empty head URL gets "/120" appended, so "H" becomes "H/120";
					    	// an empty one is sent as "".
					    	StringBuilder urlSb = new StringBuilder(strIcoUrl);
						    urlSb.append("/120");
						    strUrl = urlSb.toString();
					    }					    
					}
					
					notifyChange(5, strName, error, strUrl);
				}
			};
			userAPI.getUserInfo(context, "json", mCallBack, null, 4);
		}catch(Exception e1){
			Log.e(TAG, e1.getMessage());
			notifyChange(5, "", -2, "");
		}
	}
	
    /**
     * Results go to native code as a task ID (4 share, 5 user info), an error code (0 success, -2
     * failure), a message or nickname, and an image URL.
     */
    private static native void notifyChange(final int taskID, final String str, final int error, final String imgUrl);
}
