package com.solreto.invoicecheck.android.donate;

import android.app.Activity;

/**
 * 我的捐赠（LemiActivity 打开）。暂为空壳，后续 issue 实现。
 */
public class DonateMainActivity extends Activity {
}
