// Stand-in for the WeChat SDK's API object (com.tencent.mm.sdk.openapi.IWXAPI); see WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** Hands a response that WeChat sent back in intent to handler; false when intent carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request to WeChat. */
	boolean sendReq(BaseReq req);
}
