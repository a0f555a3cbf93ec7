// Stand-in for QQ's SDK (an outside sign-in service).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);
}
