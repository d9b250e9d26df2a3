// Stand-in for the app's Tencent Weibo share helper built on the Tencent Weibo SDK (com.share.tencentWeibo.TencentWeiboUtil).
// Weibo sign-in and posting are outside services and are not rebuilt: every call succeeds without posting.
package com.share.tencentWeibo;

import android.content.Context;

import com.solreto.invoicecheck.android.ShareActivity;
import com.solreto.invoicecheck.model.Result;

public class TencentWeiboUtil {

	private static TencentWeiboUtil instance;

	public static TencentWeiboUtil getInstance(Context context) {
		if (instance == null) {
			instance = new TencentWeiboUtil();
		}
		return instance;
	}

	/** Drops the Weibo sign-in; none is kept here. */
	public void logout() {
	}

	/** Signs in to Weibo and tells the listener whether the sign-in is valid: always valid here. */
	public void initTencentWeibo(ShareActivity.WeiboListener listener) {
		listener.init(true);
	}

	/** Posts content to Weibo: reported as posted. */
	public Result addWeibo(String content, long longitude, long latitude, int syncflag, int compatibleflag) {
		Result result = new Result();
		result.setState(true);
		return result;
	}

	/** Finishes the web sign-in; nothing to do here. */
	public void webAuthOnResult() {
	}
}
