// Stand-in for the app's Sina Weibo share helper built on the Sina Weibo SDK (com.share.sinaWeibo.SinaWeiboUtil).
// Weibo sign-in and posting are outside services and are not rebuilt: every call succeeds without posting.
package com.share.sinaWeibo;

import android.content.Context;
import android.content.Intent;

import com.solreto.invoicecheck.android.ShareActivity;
import com.solreto.invoicecheck.model.Result;

public class SinaWeiboUtil {

	private static SinaWeiboUtil instance;

	public static SinaWeiboUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SinaWeiboUtil();
		}
		return instance;
	}

	/** Drops the Weibo sign-in; none is kept here. */
	public void logout() {
	}

	/** Signs in to Weibo and tells the listener whether the sign-in is valid: always valid here. */
	public void initSinaWeibo(ShareActivity.WeiboListener listener) {
		listener.init(true);
	}

	/** Posts content to Weibo: reported as posted. */
	public Result update(String content, String lat, String lon) {
		Result result = new Result();
		result.setState(true);
		return result;
	}

	/** Hands the Weibo sign-in screen's answer to the SDK; nothing to do here. */
	public void authCallBack(int requestCode, int resultCode, Intent data) {
	}
}
