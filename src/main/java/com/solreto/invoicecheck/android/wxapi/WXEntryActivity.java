package com.solreto.invoicecheck.android.wxapi;

import android.app.Activity;

/**
 * 微信分享（ShareActivity 以请求码 563127 打开，带 shareType、shareContent）。暂为空壳，后续 issue 实现。
 */
public class WXEntryActivity extends Activity {

	/** 分享结果，0 为成功；ShareActivity 读后重置为 -1 */
	public static int result = -1;
}
