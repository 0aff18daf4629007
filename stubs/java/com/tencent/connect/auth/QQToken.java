// Stand-in for the QQ open SDK (no Tencent SDK is served here): the session a Tencent instance holds.
package com.tencent.connect.auth;

public class QQToken {
	public String accessToken;
	public String openId;
	/** When the access token stops being valid, in milliseconds since the epoch. */
	public long expiresAt;
}
