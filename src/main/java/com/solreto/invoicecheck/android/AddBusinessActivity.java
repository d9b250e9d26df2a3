/*
 * Collects a payer unit name, a certificate type and a certificate number, validates them, and
 * sends them to UVcardService on a background task. The type is picked from a dialog that stores
 * the display name as the view's text and the id as its tag. The tag drives validation and is
 * parsed to an int for the service call. On success the entered values are passed to
 * ShowBusinessActivity and this screen closes.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.service.UVcardService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 添加单位.
 */
public class AddBusinessActivity extends BaseActivity {

	private EditText unit, number;
	/**
	 * Shows the chosen type name; its tag holds the matching id read by sava() and the task.
	 */
	private TextView type;
	/**
	 * Shown just before the task starts and hidden in onPostExecute.
	 */
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_addbusiness);
		setTitleBar("付款单位添加", R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, getResources().getString(
						R.string.save));
		init();
		setListener();

	}

	private void init() {
		pgd = new ProgressDialogUtil(this, "正在保存......");
		unit = (EditText) findViewById(R.id.business_unit);
		number = (EditText) findViewById(R.id.business_number);
		type = (TextView) findViewById(R.id.business_type);
	}

	private void setListener() {

		type.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				CommunalView cv = new CommunalView() {

					@Override
					public void typedialogOnclick(String typename, String typeid) {
						type.setText(typename);
						type.setTag(typeid);
					}
				};
				cv.typedialog(AddBusinessActivity.this, getResources()
						.getStringArray(R.array.certificateTypeName),
						getResources().getStringArray(
								R.array.certificateTypeId));
			}
		});
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// Button 0 is the left back icon and 1 is the right save button set up in onCreate.
		if (btnID == 0) {// 返回
			finish();
		}
		if (btnID == 1) { // 提交
			sava();
		}
	}

	private void sava() {
		// Checks run in order, and only the first missing field is reported.
		if (!StringUtil.hasText(unit.getText().toString())) {
			toast("请输入开票单位");
			unit.requestFocus();
		} else if (!StringUtil.hasText(type.getTag().toString())) {
			toast("请选择证件类型");
		} else if (!StringUtil.hasText(number.getText().toString())) {
			toast("请输入证件号码");
			number.requestFocus();
		} else {
			// Type id "1" gets full ID-card validation, where any non-empty message means failure.
			// Every other type is only rejected for Chinese characters.
			if (type.getTag().toString().equals("1")) {
				String msg = StringUtil.IDCardValidate(number.getText()
						.toString());
				if (StringUtil.hasText(msg)) {
					toast(msg);
					return;
				}
			} else {
				if (StringUtil.isCheckChs(number.getText().toString())) {
					toast("证件号码不能使用中文");
					number.requestFocus();
					return;
				}
			}
			// The dialog is shown only after the network check passes.
			if (isNetworkAvailable()) {
				pgd.show();
				new task().execute();
			} else {
				toast("网络不给力");
			}
		}
	}

	private class task extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			UVcardService service = UVcardService.getService();
			// The tag id must be a numeric string, because Integer.parseInt throws on anything
			// else.
			return service.add(getUUser().getU_id(), unit.getText().toString(),
					Integer.parseInt(type.getTag().toString()), number
							.getText().toString());
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			if (result.isState()) {
				Intent intent = new Intent(AddBusinessActivity.this,
						ShowBusinessActivity.class);
				// v_id is sent empty, and the other extras echo the submitted form values.
				intent.putExtra("v_id", "");
				intent.putExtra("v_name", unit.getText().toString());
				intent.putExtra("v_code", number.getText().toString());
				intent.putExtra("v_type", type.getTag().toString());
				startActivity(intent);
				finish();
			} else {
				customToast("添加失败", false);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the screen, and the key is still passed on to super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
