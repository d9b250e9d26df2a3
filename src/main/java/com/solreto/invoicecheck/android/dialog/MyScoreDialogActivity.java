package com.solreto.invoicecheck.android.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.iteam.android.ui.ActivityUtil;
import com.solreto.invoicecheck.android.R;

/**
 * 积分明细的时间段选择（MyScoreActivity 等结果：1 今日、2 本周、3 本月、4 历史）。
 */
public class MyScoreDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.hideTitleBar(this);
		setContentView(R.layout.activity_myscore_dialog);
	}

	// 布局中各按钮的 onClick
	public void today(View v) {
		back(1);
	}

	public void week(View v) {
		back(2);
	}

	public void month(View v) {
		back(3);
	}

	public void history(View v) {
		back(4);
	}

	private void back(int dateType) {
		// The result codes 1 to 4 don't collide with RESULT_OK (-1) or RESULT_CANCELED (0).
		// Pressing back gives 0 and no choice. Renaming these public View methods breaks the
		// layout's onClick wiring.
		setResult(dateType);
		finish();
	}
}
