// Stand-in for the 360 game SDK's callback type: the SDK answers each call through it, as JSON.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
