/*
 * Shows and edits the current user's profile. When the network is up and the user is logged in,
 * onCreate starts task, which loads the profile by user id and fills the phone, name, email, QQ
 * and ID-card views. The save button checks name, ID card and email, then save sends five strings
 * to updateInfo. The integer in a successful response's data becomes a points message. The ID-card
 * field's enabled state is shared between loading, validation and saving: a known ID card locks
 * it. Once locked, validation skips it.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class PerfectActivity extends BaseActivity {
	private TextView phone;
	private EditText name;
	private EditText email;
	private EditText qq;
	/**
	 * Locked after the server reports a non-empty ID card or after a successful save with one
	 * entered. Validation reads isEnabled to decide whether to check it.
	 */
	private EditText idcard;

	private ProgressDialogUtil pgd;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_perfect);
		setTitleBar("详细信息", R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, "提交");
		phone = (TextView) findViewById(R.id.phone_perfect);
		name = (EditText) findViewById(R.id.name_perfect);

		email = (EditText) findViewById(R.id.email_perfect);

		qq = (EditText) findViewById(R.id.qq_perfect);

		idcard = (EditText) findViewById(R.id.idcard_perfect);

		// The same dialog is reused for saving, with its message changed first.
		pgd = new ProgressDialogUtil(this, "正在加载......");
		// If offline or logged out, only the phone number is filled, from the locally held user,
		// and the other fields stay empty.
		if (isNetworkAvailable()&&islogin()) {
			pgd.show();
			new task().execute();
		} else {
			phone.setText(getUUser().getU_mobile_no());
			toast("网络不给力");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not just the first, so returning here after the login ends
		// closes this screen and opens MainActivity.
		if (!islogin()) {
			finish();
			startActivity(new Intent(this, MainActivity.class));
		}
	}

	private class task extends AsyncTask<String, String, UUser> {
		@Override
		protected UUser doInBackground(String... params) {
			UUserService server = com.solreto.invoicecheck.service.UUserService
					.getService();
			// The returned UUser carries both the profile fields and the request outcome (state
			// and info).
			return server.query(getUUser().getU_id());
		}

		@Override
		protected void onPostExecute(UUser u) {
			pgd.hide();
			if (u.isState()) {
				phone.setText(u.getU_mobile_no());

				name.setText(u.getU_name());

				email.setText(u.getU_email());

				qq.setText(u.getU_qq());

				idcard.setText(u.getU_idcard());
				// A non-empty ID card from the server locks the field and hides the bottom hint,
				// so the stored value cannot be edited here.
				if (StringUtil.hasText(u.getU_idcard())) {
					idcard.setEnabled(false);
					findViewById(R.id.bottom_toast).setVisibility(View.GONE);
				}
			} else {
				toast(u.getInfo());
			}
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it only opens the password screen.
	 */
	public void onUpdatePassword(View v) {
		startActivity(new Intent(this, PassupdateActivity.class));
	}

	public void onSecurity(View v) {
		startActivity(new Intent(this, SecurityActivity.class));
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		} else if (btnID == 1) {
			hideKeyboard();
			// Each check below runs only when its field has text, so blank name, ID card or email
			// pass through and are sent as they are.
			String names = ActivityUtil.EditString(name);

			String idcardText = ActivityUtil.EditString(idcard);

			String emailText = ActivityUtil.EditString(email);

			// 判断格式是否正确
			if (StringUtil.hasText(names)) {
				// Counts characters, so a 7-character name is rejected while 6 passes; the
				// Chinese-only check follows.
				if (name.getText().toString().length() > 6) {
					toast("姓名长度不能大于6位");
					name.requestFocus();
					return;
				}
				if (!StringUtil.checkChs(name.getText().toString())) {
					toast("姓名只能输入中文");
					name.requestFocus();
					return;
				}
			}
			// A disabled field holds a value already accepted, so it is not validated again.
			if (StringUtil.hasText(idcardText) && idcard.isEnabled()) {
				String str = StringUtil.IDCardValidate(idcardText);
				// IDCardValidate returns an error message, and any text in it means the number
				// failed.
				if (StringUtil.hasText(str)) {
					toast(str);
					idcard.setEnabled(true);
					idcard.setFocusable(true);
					idcard.setClickable(true);
					idcard.requestFocus();
					return;
				}
			}
			if (StringUtil.hasText(emailText)) {
				if (!StringUtil.isEmail(emailText)) {
					toast("邮箱格式错误,请重新输入");
					email.requestFocus();
					return;
				}
			}

			pgd.setMsg("正在保存......");
			pgd.show();
			// Argument order must match the indexes in save.doInBackground: user id, name, ID
			// card, email, QQ. QQ is sent without a check.
			new save().execute(getUUser().getU_id(), names, idcardText,
					emailText, qq.getText().toString());
		}
	}

	private class save extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			UUserService server = com.solreto.invoicecheck.service.UUserService
					.getService();
			return server.updateInfo(params[0], params[1], params[2],
					params[3], params[4]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			hideKeyboard();
			if (result.isState()) {
				// Locks the field after a successful save so the ID card cannot be changed on
				// later saves.
				if (StringUtil.hasText(idcard.getText().toString())) {
					idcard.setEnabled(false);
					idcard.setFocusable(false);
					idcard.setClickable(false);
				}
				StringBuffer str = new StringBuffer("修改信息成功");
				// The response data is read as the points awarded. For example, data "10" extends
				// the message with the ID-card bonus of 10 and hides the hint, while 0 just ends
				// the sentence.
				if (Integer.parseInt(result.getData().toString()) > 0) {
					str.append(",");
					str.append("完善身份证信息获得");
					str.append(result.getData());
					str.append("分");
					findViewById(R.id.bottom_toast).setVisibility(View.GONE);
				} else {
					str.append("。");
				}
				CommunalView.customToast(str.toString(), PerfectActivity.this);
			} else {
				toast(result.getInfo());
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
