package com.solreto.invoicecheck.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.MyApplication;
import com.solreto.invoicecheck.android.MainActivity;
import com.solreto.invoicecheck.android.R;

/**
 * 对话框式页面，两种用法：
 * 带 operate="update" 时是版本更新提示（IsforceActivity 等结果），总是返回 is_update；
 * 不带参数时是免责声明（引导页最后一页打开），同意后记下已安装并进入主界面，不同意则退出程序。
 */
public class DisclaimerDialogActivity extends Activity {

	private boolean update;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.hideTitleBar(this);
		// Any other value, or no extra at all, shows the disclaimer.
		update = "update".equals(getIntent().getStringExtra("operate"));
		if (update) {
			setContentView(R.layout.activity_isforcedialog);
			// The content is rendered as HTML. Without the extra, the layout's own text stays.
			String content = getIntent().getStringExtra("update_content");
			if (content != null) {
				((TextView) findViewById(R.id.update_content)).setText(Html.fromHtml(content));
			}
			findViewById(R.id.confirm_update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back(true);
				}
			});
			findViewById(R.id.cancel_update).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back(false);
				}
			});
		} else {
			setContentView(R.layout.activity_disclaimerdialog);
			findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记下已看过引导，下次启动直接进主界面
					SharedPreferences sp = getSharedPreferences("INSTALL", 0);
					// commit writes synchronously, so the flag is stored before the main screen
					// starts.
					sp.edit().putBoolean("STATE", true).commit();
					startActivity(new Intent(DisclaimerDialogActivity.this, MainActivity.class));
					finish();
				}
			});
			findViewById(R.id.cannel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes this dialog, then every activity registered with MyApplication.
					finish();
					MyApplication.getInstance().exit();
				}
			});
		}
	}

	/**
	 * 更新提示的结果：is_update 为是否更新
	 */
	private void back(boolean isUpdate) {
		// Always RESULT_OK, so callers tell update from skip only by is_update.
		setResult(RESULT_OK, new Intent().putExtra("is_update", isUpdate));
		finish();
	}

	@Override
	public void onBackPressed() {
		if (update) {
			// 返回键等于暂不更新，调用方总要读 is_update
			back(false);
		} else {
			super.onBackPressed();
		}
	}
}
