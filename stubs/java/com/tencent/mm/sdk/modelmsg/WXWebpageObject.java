// Stand-in for the WeChat SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
	public String webpageUrl;
}
