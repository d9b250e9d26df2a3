/*
 * Login screen that checks the phone number and password, runs the login off the UI thread and
 * saves the returned user through SPUserService. After a successful login it closes itself and
 * opens a screen chosen by the "login_check" extra read in init. The register button asks the
 * service for the registration type and opens either the SMS or the plain registration screen,
 * passing the same code on as "register_check". The retrieve link opens a dialog offering two
 * recovery screens. Both tasks share one progress dialog, whose message is set before each use.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class LoginActivity extends BaseActivity {

	private ProgressDialogUtil pgd;

	private EditText name, pass;
	private TextView retrieve;
	private Button register, login;

	/**
	 * Persists the logged-in user after a successful login.
	 */
	private SPUserService us;

	// Login exit
	@SuppressWarnings("unused")
	private final int lemi_check = 1, history_check = 2, more_check = 3,
			feedback_check = 4, capture_check = 5, addUopinion = 7,
			input_check = 8, sign = 9;
	/**
	 * Origin code from the "login_check" extra; defaults to 0, which routes to MainActivity with
	 * no tab selection.
	 */
	private int check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		setListener();
	}

	public void init() {
		us = new SPUserService(this);
		pgd = new ProgressDialogUtil(this, "正在登录......");
		name = (EditText) findViewById(R.id.user_name);
		pass = (EditText) findViewById(R.id.user_password);
		login = (Button) findViewById(R.id.login);
		register = (Button) findViewById(R.id.login_register);
		retrieve = (TextView) findViewById(R.id.retrieve_login);
		check = getIntent().getIntExtra("login_check", 0);
		// Prefills the phone field with the stored user's mobile number.
		name.setText(getUUser().getU_mobile_no());
	}

	public void setListener() {
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isNetworkAvailable()) {
					// The message is reset because the same dialog is also used by the login task
					// with different text.
					pgd.setMsg("正在加载......");
					pgd.show();
					new load().execute();
				} else {
					toast("网络不给力");
				}
			}
		});
		retrieve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetworkAvailable()) {
					retrieve_type();
				} else {
					toast("网络不给力");
				}
			}

		});
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The phone is checked before the password; each failure toasts, focuses the bad
				// field and returns without starting a task.
				if (!StringUtil.hasText(name.getText().toString())
						|| !isMobileNO(name.getText().toString())) {
					toast("请输入有效的手机号码");
					name.requestFocus();
					return;
				}
				// Passwords shorter than 6 characters are rejected, e.g. "12345".
				if (!StringUtil.hasText(pass.getText().toString()) || pass.getText().toString().length() < 6) {
					toast("请输入有效密码");
					pass.requestFocus();
					return;
				}
				if (isNetworkAvailable()) {

					pgd.setMsg("正在登录......");
					pgd.show();
					new login().execute(name.getText().toString(), pass
							.getText().toString());

				} else {
					toast("网络不给力");
				}
			}
		});

	}

	/**
	 * Accepts any 11-character string starting with "1", e.g. "12345678901" passes and
	 * "2345678901" fails; callers check hasText first.
	 */
	public static boolean isMobileNO(String str) {
		if (str.startsWith("1") && str.length() == 11)
			return true;

		return false;
	}

	/**
	 * register_type true → RegisterSMSActivity, false → RegisterActivity; both get the origin
	 * code, so registration can continue to the same destination.
	 */
	class load extends AsyncTask<String, String, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return service.register_type();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pgd.hide();
			if (result) {
				startActivity(new Intent(getApplication(),
						RegisterSMSActivity.class).putExtra("register_check",
						check));
			} else {
				startActivity(new Intent(getApplication(),
						RegisterActivity.class).putExtra("register_check",
						check));
			}
		}
	}

	/**
	 * The window content is replaced after show(), so the dialog displays the retrieve_type layout
	 * with its sms and security buttons.
	 */
	private void retrieve_type() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.retrieve_type);

		window.findViewById(R.id.sms).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The dialog is cancelled before the network check, so it closes whichever
						// way the check goes.
						dlg.cancel();
						if (isNetworkAvailable())
							startActivity(new Intent(LoginActivity.this,
									RetrievepaassSMSActivity.class));
						else
							toast("网络不给力");

					}
				});
		window.findViewById(R.id.security).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dlg.cancel();

						if (isNetworkAvailable()) {
							startActivity(new Intent(LoginActivity.this,
									RetrievepaassActivity.class));
						} else {
							toast("网络不给力");
						}
					}
				});
	}

	/************************************* login ******************************************/
	UUserService service = UUserService.getService();

	// 登录
	private class login extends AsyncTask<String, String, UUser> {
		@Override
		protected UUser doInBackground(String... params) {
			// params[0] is the phone number and params[1] the password, in the order passed to
			// execute.
			return service.login(params[0], params[1], true);
		}

		@Override
		protected void onPostExecute(UUser result) {
			pgd.hide();
			if (result.isState()) {
				// The user is stored before this screen finishes and the next one starts.
				us.save(result);
				LoginActivity.this.finish();
				// 1, 2 and 3 open MainActivity with the same value as "main_check" to pick its
				// tab. 4 and 7 open the opinion screens with back 1 and 0. 5, 8 and 9 open
				// capture, check and sign. Anything else, including 0 and 6, opens MainActivity on
				// its default tab.
				switch (check) {
				case lemi_check:
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class).putExtra("main_check", lemi_check));
					break;
				case history_check:
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class).putExtra("main_check", history_check));
					break;
				case more_check:
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class).putExtra("main_check", more_check));
					break;
				case feedback_check:
					startActivity(new Intent(LoginActivity.this,
							UOpinionActivity.class).putExtra("back", 1));
					break;
				case capture_check:
					startActivity(new Intent(LoginActivity.this,
							CaptureActivity.class));
					break;
				case addUopinion:
					startActivity(new Intent(LoginActivity.this,
							AddUopinionActivity.class).putExtra("back", 0));
					break;
				case input_check:
					startActivity(new Intent(LoginActivity.this,
							CheckActivity.class));
					break;
				case sign:
					startActivity(new Intent(LoginActivity.this,
							SignActivity.class));
					break;
				default:
					startActivity(new Intent(LoginActivity.this,
							MainActivity.class));
					break;
				}
			} else {
				// On failure the screen stays open and shows the server's message.
				toast(result.getInfo());
			}
		}
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Origins 1 and 2 reopen MainActivity without "main_check", so it starts on the home tab;
		// super still handles the key afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			if (check == lemi_check || check == history_check)
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
		}
		return super.onKeyDown(keyCode, event);
	}
}
