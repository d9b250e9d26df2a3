package com.solreto.invoicecheck.android.dialog;

import android.app.Activity;

/**
 * 积分明细的时间段选择（MyScoreActivity 等结果：1 今日、2 本周、3 本月、4 历史）。
 * 暂为空壳，后续 issue 实现。
 */
public class MyScoreDialogActivity extends Activity {
}
