// Stand-in for the Tencent Weibo SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
	private final boolean success;
	private final boolean expires;
	private final String error_message;
	private final Object obj;

	public ModelResult(boolean success, boolean expires, String errorMessage, Object obj) {
		this.success = success;
		this.expires = expires;
		this.error_message = errorMessage;
		this.obj = obj;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isExpires() {
		return expires;
	}

	public String getError_message() {
		return error_message;
	}

	public Object getObj() {
		return obj;
	}
}
