// Stand-in for the Tencent Weibo SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
}
