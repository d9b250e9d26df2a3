package com.solreto.invoicecheck.android.lottery;

import android.app.Activity;

/**
 * 待开奖列表。暂为空壳，后续 issue 实现。
 */
public class AwaitLotteryActivity extends Activity {

	/** 捐赠成功后由 DonateActivity 写入的列表位置 */
	public static int position;
}
