// Stand-in for the QQ open SDK (no Tencent SDK is served here): only the members the project calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
