/*
 * Registers a new user account. init reads where to go afterwards from the register_check extra
 * and starts loading security questions on a background thread into the static uqs. Tapping the
 * question view opens a picker from the loaded names and codes; the chosen name becomes its text
 * and the code its tag. The save button validates the form, fills the shared user, and task sends
 * it to UUserService.register. On success the returned user is stored through SPUserService and a
 * dialog offers profile completion, sharing and a confirm button. Confirm calls skip, which
 * finishes and opens the screen chosen by check.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.USecQuestions;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.service.UserQuestionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 普通用户注册
 */
public class RegisterActivity extends BaseActivity {
	/**
	 * These constants are the register_check values skip recognises (1 to 5, 8, 9). Any other
	 * value, including the default 0, leads to a plain MainActivity.
	 */
	private final int lemi_check = 1;
	private final int history_check = 2;
	private final int more_check = 3;
	private final int feedback_check = 4;
	private final int capture_check = 5;
	private final int input_check = 8;
	private final int sign=9;
	private EditText phone;
	private TextView question;
	private EditText pass;
	private EditText repeatPass;
	private EditText questionText;
	private EditText referrer;
	private String phone_text;
	private String pass_text;
	private String repeatPass_text;
	/**
	 * Static, so it is shared by all instances. It is replaced whenever uqsRun finishes, and a
	 * non-null code list means the questions have loaded.
	 */
	private static USecQuestions uqs;
	/**
	 * Filled by save on the UI thread and read by task.doInBackground, so save must complete
	 * before task runs.
	 */
	private UUser user;
	private int check;
	private Intent intent;
	private SPUserService us;

	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_register);
		setTitleBar("用户注册", R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, "注	册");
		init();
		setListener();
	}

	public void init() {
		intent = getIntent();
		// Defaults to 0 when the extra is absent, which sends skip to its default branch.
		check = intent.getIntExtra("register_check", 0);
		us = new SPUserService(this);
		pgd = new ProgressDialogUtil(this);
		phone = (EditText) findViewById(R.id.phone_register);
		pass = (EditText) findViewById(R.id.pass_register);
		repeatPass = (EditText) findViewById(R.id.repeatPass_register);
		question = (TextView) findViewById(R.id.question_register);
		questionText = (EditText) findViewById(R.id.questionText_register);
		referrer=(EditText) findViewById(R.id.referrer);
		uqs = new USecQuestions();
		user = new UUser();
		// 加载密保问题
		if (isNetworkAvailable()) {
			// Security questions load in the background. If they haven't arrived yet, tapping the
			// question field shows a cancelable progress dialog and loads them again.
			new Thread(uqsRun).start();
		} else {
			toast("网络不给力");
		}
	}

	public void setListener() {

		question.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				if (isNetworkAvailable()) {
					// When the list is missing, this click shows a cancelable dialog and reloads;
					// the user taps again once it arrives.
					if (uqs.getListcode() != null
							&& uqs.getListcode().length >= 0) {
						CommunalView cv = new CommunalView() {

							@Override
							public void typedialogOnclick(String typename,
									String typeid) {
								question.setText(typename);
								// The tag holds the question code that save later sends with the
								// user.
								question.setTag(typeid);
							}
						};
						cv.typedialog(RegisterActivity.this, uqs.getListName(),
								uqs.getListcode());

					} else {
						pgd.setMsg("正在加载......");
						pgd.setCanselable(true);
						pgd.show();
						new Thread(uqsRun).start();
					}

				} else {
					toast("网络不给力");
				}

			}
		});

	}

	/**
	 * Runs on a plain thread, replacing uqs with whatever the query returns and hiding the dialog
	 * shown by the click path.
	 */
	Runnable uqsRun = new Runnable() {
		public void run() {
			UserQuestionService service = UserQuestionService.getService();
			uqs = service.query();
			pgd.hide();
		}
	};

	private void skip() {
		// Finishing first removes the registration screen from the back stack before the next
		// screen opens.
		finish();
		switch (check) {
		// For example, check 2 opens MainActivity with main_check 2, while 4 opens
		// UOpinionActivity with back 1.
		case lemi_check:
			startActivity(new Intent(this, MainActivity.class).putExtra(
					"main_check", lemi_check));
			break;
		case history_check:
			startActivity(new Intent(this, MainActivity.class).putExtra(
					"main_check", history_check));
			break;
		case more_check:
			startActivity(new Intent(this, MainActivity.class).putExtra(
					"main_check", more_check));
			break;
		case feedback_check:
			startActivity(new Intent(this, UOpinionActivity.class).putExtra(
					"back", 1));
			break;
		case capture_check:
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case input_check:
			startActivity(new Intent(this, CheckActivity.class));
			break;
		case sign:
			startActivity(new Intent(this, SignActivity.class));
			break;
		default:
			startActivity(new Intent(this, MainActivity.class));
			break;
		}

	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		} else if (btnID == 1) {
			if (isNetworkAvailable()) {
				save();
			} else {
				toast("网络不给力");
			}

		}

	}

	/**
	 * 保存方法
	 */
	private void save() {
		phone_text = phone.getText().toString();
		pass_text = pass.getText().toString();
		repeatPass_text = repeatPass.getText().toString();
		// The phone must have exactly 11 characters; otherwise the else branch reports it and no
		// other field is checked.
		if (StringUtil.hasText(phone_text) && phone_text.length() == 11) {
			// Each branch reports only the first failing field, in on-screen priority: question,
			// answer, password, length of at least 6, repeat, match.
			if (!StringUtil.hasText(question.getText().toString())) {
				toast("请选择密保问题!");
				question.requestFocus();
			} else if (!StringUtil.hasText(questionText.getText().toString())) {
				toast("请输入密保问题答案!");
				questionText.requestFocus();
			} else if (!StringUtil.hasText(pass_text)) {
				toast("请输入密码!");
				pass.requestFocus();
			} else if (pass_text.length() < 6) {
				toast("密码最少输入6位");
				pass.requestFocus();
			} else if (!StringUtil.hasText(repeatPass_text)) {
				toast("请再次输入密码!");
				repeatPass.requestFocus();

			} else if (!pass_text.equals(repeatPass_text)) {
				toast("两次密码输入不一致!");
				repeatPass.requestFocus();
			} else {
				user.setU_mobile_no(phone_text);
				user.setU_pwd(pass_text);
				// The question code comes from the tag set by the picker, not from the displayed
				// text.
				user.setS_code(question.getTag().toString());
				user.setUs_answer(questionText.getText().toString());
				// The referrer is optional and is sent even when empty.
				user.setU_referral(referrer.getText().toString());
				if (isNetworkAvailable()) {
					pgd.setMsg("正在注册......");
					hideKeyboard();
					pgd.show();
					new task().execute();
				} else {
					toast("网络不给力");
				}
			}
		} else {
			toast("请正确输入电话号码!");
			phone.requestFocus();
		}
	}

	private class task extends AsyncTask<String, String, UUser> {
		@Override
		protected UUser doInBackground(String... params) {
			UUserService service = com.solreto.invoicecheck.service.UUserService
					.getService();

			return service.register(user);
		}

		@Override
		protected void onPostExecute(UUser u) {
			pgd.hide();
			if (u.isState()) {
				// Stores the user object returned by the server, not the one built in save.
				us.save(u);
				final AlertDialog dlg = new AlertDialog.Builder(RegisterActivity.this)
						.create();
				// Not cancelable, so the dialog closes only through the last listener, which also
				// runs skip.
				dlg.setCancelable(false);
				// The first listener opens PerfectActivity without closing the dialog. The second
				// shares an invitation text, and the last cancels the dialog and routes via skip.
				exit(dlg, "恭喜您首次注册成功。完善信息可获得更多积分哦~", "完善信息",
						"确认分享", new OnClickListener() {

							@Override
							public void onClick(View v) {
								startActivity(new Intent(
										getApplicationContext(),
										PerfectActivity.class));

							}
						}, new OnClickListener() {

							@Override
							public void onClick(View v) {
								CommunalView.share(RegisterActivity.this, "发现又一个神奇的app，“金税通网络发票查验”，一秒辨别发票真假，再也不用跟无良商家斗智斗勇了~。【http://www.app-download.example/app/download.htm】");

							}
						}, true, new OnClickListener() {

							@Override
							public void onClick(View v) {
								dlg.cancel();
								skip();
							}
						});
			} else {
				// A failed registration keeps the form as entered and shows the server's message.
				customToast(u.getInfo(), false);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly, skipping the post-registration routing in skip.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
