/*
 * Sets or changes the account's security question and answer. On start it asks the server whether
 * a question is already set and loads the question list. The right title button's text then picks
 * the mode: "保存密保" adds a question using the login password, "重置密保" verifies the current question
 * and answer, and after that succeeds, "确认修改" sends the old and new pairs. One progress dialog is
 * shared by every request, and each task hides it when it finishes.
 */
package com.solreto.invoicecheck.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.USecQuestions;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.service.UserQuestionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class SecurityActivity extends BaseActivity {
	/**
	 * Shared by all tasks; the message is set again before each show, because the dialog keeps
	 * whatever text it last had.
	 */
	private ProgressDialogUtil pgd;
	UUserService service = UUserService.getService();

	/**
	 * Shows the chosen question name, with its id kept in the view's tag; the tag, not the text,
	 * is sent to the server.
	 */
	TextView security;
	TextView security_new;
	EditText password;
	EditText security_answer;
	EditText security_answer_new;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.security);
		setTitleBar("密保管理", R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, "保	存");
		init();
	}

	private void init() {
		password = (EditText) findViewById(R.id.password);
		security_answer = (EditText) findViewById(R.id.security_answer);
		security_answer_new = (EditText) findViewById(R.id.security_answer_new);
		security = (TextView) findViewById(R.id.security);
		security_new = (TextView) findViewById(R.id.security_new);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		security.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the question list (uq) has not loaded, a tap shows a cancelable progress
				// dialog and loads it again.
				if (uq == null) {
					pgd.setMsg("正在加载......");
					pgd.setCanselable(true);
					pgd.show();
					new load_security().execute();
				} else {
					CommunalView cv = new CommunalView() {

						@Override
						public void typedialogOnclick(String typename,
								String typeid) {
							security.setText(typename);
							security.setTag(typeid);
						}
					};
					// The picker lists the loaded names with their matching codes, and the chosen
					// pair is written into this view's text and tag.
					cv.typedialog(SecurityActivity.this, uq.getListName(),
							uq.getListcode());
				}

			}

		});
		security_new.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uq == null) {
					pgd.setMsg("正在加载......");
					pgd.setCanselable(true);
					pgd.show();
					new load_security().execute();
				} else {
					CommunalView cv = new CommunalView() {

						@Override
						public void typedialogOnclick(String typename,
								String typeid) {
							security_new.setText(typename);
							security_new.setTag(typeid);
						}
					};
					cv.typedialog(SecurityActivity.this, uq.getListName(),
							uq.getListcode());
				}

			}

		});
		if (isNetworkAvailable()) {
			pgd.show();
			new is_security().execute();
		} else {
			toast("网络不给力");
		}

	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {// 返回按钮的处理
			finish();
		} else {
			// The button text set by the tasks is the only record of which step the screen is in.
			String buttonText = ActivityUtil.ButtonString(bl.getRightButton());
			String old_security = ActivityUtil.TextString(security);
			String new_security = ActivityUtil.TextString(security_new);
			String old_security_answer = ActivityUtil
					.EditString(security_answer);
			String new_security_answer = ActivityUtil
					.EditString(security_answer_new);

			// The add mode is the only one that asks for the login password.
			if (buttonText.equals("保存密保")) {
				String pwd = ActivityUtil.EditString(password);
				if (!StringUtil.hasText(pwd)) {
					toast("请输入你的登录密码");
					password.requestFocus();
					return;
				} else if (!StringUtil.hasText(old_security)) {
					toast("请选择密保问题");
					security.requestFocus();
					return;
				} else if (!StringUtil.hasText(old_security_answer)) {
					toast("请输入密保问题答案");
					security_answer.requestFocus();
					return;
				}
				if (isNetworkAvailable()) {
					pgd.setMsg("正在设置,请稍等....");
					pgd.show();
					// Parameters are password, question id taken from the tag set by the picker,
					// and answer.
					new add_security().execute(pwd, security.getTag()
							.toString(), old_security_answer);
				} else {
					toast("网络不给力");
				}
			} else if (buttonText.equals("重置密保")) {
				if (!StringUtil.hasText(old_security)) {
					toast("请选择密保问题");
					security.requestFocus();
					return;
				} else if (!StringUtil.hasText(old_security_answer)) {
					toast("请输入密保问题答案");
					security_answer.requestFocus();
					return;
				}
				if (isNetworkAvailable()) {
					pgd.setMsg("正在验证,请稍等......");
					pgd.show();
					// Sends the current question id and answer; success moves the screen to the
					// new-question fields.
					new verify_security().execute(security.getTag().toString(),
							old_security_answer);
				} else {
					toast("网络不给力");
				}
			} else if (buttonText.equals("确认修改")) {
				if (!StringUtil.hasText(new_security)) {
					toast("请选择新密保问题");
					security_new.requestFocus();
					return;
				} else if (!StringUtil.hasText(new_security_answer)) {
					toast("请输入密保问题答案");
					security_answer_new.requestFocus();
					return;
				}
				if (isNetworkAvailable()) {
					pgd.setMsg("正在修改,请稍等......");
					pgd.show();
					// The old question and answer fields keep their values after top is hidden, so
					// all four values are sent: old id, old answer, new id, new answer.
					new update_security().execute(security.getTag().toString(),
							old_security_answer, security_new.getTag()
									.toString(), new_security_answer);
				} else {
					toast("网络不给力");
				}

			} else {
				finish();
			}
		}
	}

	private class is_security extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return service.is_security();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pgd.hide();
			// Loading the question list always starts here, whatever the answer, and it runs
			// without the dialog because the dialog was just hidden.
			new load_security().execute();
			if (result) {
				// When a question already exists, the password row is hidden because the reset
				// path does not use it.
				findViewById(R.id.password_layout).setVisibility(View.GONE);
				bl.getRightButton().setText("重置密保");
			} else {
				bl.getRightButton().setText("保存密保");
			}
		}

	}

	private class add_security extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			return service.add_security(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			if (result.isState()) {
				CommunalView.customToast("恭喜你，密保设置成功。", SecurityActivity.this);
				finish();
			} else {
				toast(result.getInfo());
			}
		}

	}

	private class update_security extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			return service.update_security(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			if (result.isState()) {
				CommunalView.customToast("恭喜你，密保修改成功。", SecurityActivity.this);
				finish();
			} else {
				toast(result.getInfo());
			}
		}

	}

	private class verify_security extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			return service.verify_security(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pgd.hide();
			// Success switches the button to "确认修改" and swaps the top layout for the bottom one.
			if (result) {
				bl.getRightButton().setText("确认修改");
				findViewById(R.id.top).setVisibility(View.GONE);
				findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			} else {
				toast("对不起，你填写的密保信息不正确。");
			}
		}

	}

	private class load_security extends
			AsyncTask<String, String, USecQuestions> {

		@Override
		protected USecQuestions doInBackground(String... params) {
			return UserQuestionService.getService().query();
		}

		@Override
		protected void onPostExecute(USecQuestions result) {
			pgd.hide();
			// Only a successful result is stored, so after a failure uq keeps its previous value
			// and a picker tap can load again.
			if (result.isState()) {
				uq = result;
			} else {
				toast(result.getInfo());
			}
		}

	}

	/**
	 * The list stays null until load_security succeeds. On failure it remains null and the pickers
	 * load it again.
	 */
	private USecQuestions uq = null;
}
