package com.solreto.invoicecheck.android.lottery;

import android.app.Activity;

/**
 * 我的抽奖（LemiActivity 打开）。暂为空壳，后续 issue 实现。
 */
public class LotteryMainActivity extends Activity {
}
