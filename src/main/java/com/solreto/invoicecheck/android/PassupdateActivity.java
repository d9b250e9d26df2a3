/*
 * Lets a logged-in user change their password. The save button in the title bar calls sava, which
 * checks the three fields and, if the network is up, shows the progress dialog and starts task.
 * task sends the user id, old password and new password to UUserService.updatePassword off the UI
 * thread. Its result then drives onPostExecute: on success the saved SPUserService record and both
 * Weibo share logins are cleared and the user is sent to LoginActivity; on failure the server's
 * message is shown.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;

import com.iteam.android.utils.StringUtil;
import com.share.sinaWeibo.SinaWeiboUtil;
import com.share.tencentWeibo.TencentWeiboUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 修改密码
 */
@SuppressLint("HandlerLeak")
public class PassupdateActivity extends BaseActivity {
	private EditText oldPassword;
	private EditText newPassword;
	private EditText repeatPass;
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.activity_passupdate);
		setTitle("修改密码");
		setTitleBar(R.drawable.top_fh_selector, "", R.drawable.top_right_selector,
				getResources().getString(R.string.save));
		oldPassword = (EditText) findViewById(R.id.question_passupdate);
		newPassword = (EditText) findViewById(R.id.pass_passupdate);
		repeatPass = (EditText) findViewById(R.id.repeatPass_passupdate);
		// Created once per screen; sava shows it before starting task and onPostExecute hides it,
		// whatever the result.
		pgd = new ProgressDialogUtil(this, "正在修改......");
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// btnID 0 closes the screen and 1 starts the save; any other id does nothing.
		if (btnID == 0)
			finish();
		if (btnID == 1)
			sava();
	}

	/**
	 * Checks run in a fixed order and the first failure shows its toast and returns, so the user
	 * sees one message at a time. For example, old "a1", new "abc12" fails at the length check
	 * because 5 < 6.
	 */
	private void sava() {
		if (!StringUtil.hasText(oldPassword.getText().toString())) {
			toast("请输入原密码");
			return;
		}
		if (!StringUtil.hasText(newPassword.getText().toString())) {
			toast("请输入新密码");
			return;
		} else {
			if (newPassword.getText().toString().length() < 6) {
				toast("密码最少输入6位");
				return;
			}
		}
		if (!StringUtil.hasText(repeatPass.getText().toString())) {
			toast("请再次输入新密码");
			return;
		}
		// Exact string comparison, so a difference in case or trailing spaces counts as a
		// mismatch.
		if (!repeatPass.getText().toString()
				.equals(newPassword.getText().toString())) {
			toast("两次输入的密码不一致");
			return;
		}
		// The network is checked only here; when offline no task starts and the dialog is never
		// shown.
		if (isNetworkAvailable()) {
			pgd.show();
			new task().execute();
		} else {
			toast("网络不给力");
		}
	}

	/**
	 * The AsyncTask parameters are unused; execute() is called with no arguments and the inputs
	 * are read from the fields.
	 */
	private class task extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			UUserService service = com.solreto.invoicecheck.service.UUserService
					.getService();
			
			return service.updatePassword(getUUser().getU_id(), oldPassword
					.getText().toString(), newPassword.getText().toString());
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			// Success is decided only by comparing the state code with SUCCESS.ecode; any other
			// code takes the failure branch.
			if (result.getState() == InterFace.Result.SUCCESS.ecode) {
				toast("恭喜你，密码修改成功");

				// 删除过期密码
				SPUserService server = new SPUserService(PassupdateActivity.this);
				// Both the saved user record and the two share logins are cleared before
				// LoginActivity opens.
				server.delete();

				TencentWeiboUtil twu = TencentWeiboUtil
						.getInstance(PassupdateActivity.this);
				twu.logout();

				SinaWeiboUtil swu = SinaWeiboUtil
						.getInstance(PassupdateActivity.this);
				swu.logout();
				// finish comes before startActivity so this screen leaves the back stack; the new
				// activity still starts because the context remains valid during this call.
				finish();
				startActivity(new Intent(PassupdateActivity.this,
						LoginActivity.class));
			} else {
				customToast(result.getInfo(), false);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen explicitly and then still passes the event to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
