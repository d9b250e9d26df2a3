/*
 * Registers a new account by phone number with an SMS verification code. Ticking the code checkbox
 * sends an SMS through kaptcha, and on success a one-minute TimeCount relabels the box and locks
 * it. The right title button runs save(), which validates every field in a fixed order, fills the
 * shared user object and starts task in the background. On success the returned user is stored
 * locally and a dialog offers profile completion or sharing. Dismissing the dialog calls skip(),
 * which picks the next screen from the register_check extra read in init().
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class RegisterSMSActivity extends BaseActivity {

	/**
	 * Started only after a code has been sent successfully; onDestroy cancels it so ticks no
	 * longer touch the checkbox once the activity is gone.
	 */
	private TimeCount time;
	private EditText phone , pass , repeatPass ,referrer;
	private String phone_text , pass_text , repeatPass_text;
	/**
	 * Filled by save() just before task runs; doInBackground passes this same object to
	 * register_sms.
	 */
	private UUser user;
	UUserService service = UUserService.getService();
	private SPUserService us;
	private ProgressDialogUtil pgd;
	/**
	 * Comes from the register_check extra and defaults to 0, which matches no case in skip() and
	 * so opens MainActivity with no extra.
	 */
	private int check;
	private EditText security_code;
	CheckBox security_btn;
	/**
	 * Codes a caller may pass as register_check; skip() maps each one to a destination, and the
	 * first three are forwarded to MainActivity as main_check.
	 */
	private final int lemi_check= 1 , history_check = 2, more_check = 3 , feedback_check = 4,capture_check = 5, addUopinion = 7 , input_check = 8, sign = 9;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_register_sms);
		setTitleBar("用户注册", R.drawable.top_fh_selector, "", R.drawable.top_right_selector,
				"注\t册");
		init();
	}
	
	public void init(){
		intent = getIntent();
		check = intent.getIntExtra("register_check",0);
		us = new SPUserService(this);
		pgd = new ProgressDialogUtil(this);
		phone = (EditText) findViewById(R.id.phone_register);
		pass = (EditText) findViewById(R.id.pass_register);
		repeatPass = (EditText) findViewById(R.id.repeatPass_register);
		referrer = (EditText) findViewById(R.id.referrer);
		
		security_code = (EditText) findViewById(R.id.security_code);
		security_btn = (CheckBox) findViewById(R.id.security_btn);
		
		// 60000 ms total with a 1000 ms interval, so the label updates about once a second for one
		// minute.
		time = new TimeCount(60000L, 1000L);
		user = new UUser();
		
		// Only a click that leaves the box checked does anything; an invalid number unchecks it
		// again, so the box never stays ticked without a request having been sent.
		security_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (security_btn.isChecked()) {
					if (StringUtil.hasText(ActivityUtil.EditString(phone))
							&&isMobileNO(ActivityUtil.EditString(phone))) {
						if (isNetworkAvailable()) {
							pgd.setMsg("正在发送......");
							pgd.show();
							new kaptcha().execute();
						} else {
							toast("网络不给力");
						}
					} else {
						security_btn.setChecked(false);
						toast("请输入有效的手机号码");
					}
				}
			}
		});
	}
	
	/**
	 * Checks only that the string starts with "1" and is 11 characters long: "13800000000" passes,
	 * and a 10-character string fails; the characters are not checked to be digits.
	 */
	private boolean isMobileNO(String number){
		if(number.startsWith("1")&&number.length()==11){
			return true;
		}else{
			return false;
		}
		
	}
	
	
	private void skip(){
		// finish() only marks this screen to close, so the startActivity call below still runs and
		// the new screen takes this one's place.
		finish();
		switch (check) {
		case lemi_check:
			startActivity(new Intent(this, MainActivity.class).putExtra("main_check", lemi_check));
			break;
		case history_check:
			startActivity(new Intent(this, MainActivity.class).putExtra("main_check", history_check));
			break;
		case more_check:
			startActivity(new Intent(this, MainActivity.class).putExtra("main_check", more_check));
			break;
		case feedback_check:
			startActivity(new Intent(this, UOpinionActivity.class).putExtra("back", 1));
			break;
		case capture_check:
			startActivity(new Intent(this, CaptureActivity.class));
			break;
		case addUopinion:
			startActivity(new Intent(this, AddUopinionActivity.class).putExtra("back", 0));
			break;
		
		case input_check:
			startActivity(new Intent(this, CheckActivity.class));
			break;
		case sign:
			startActivity(new Intent(this, SignActivity.class));
			break;
		default :
			startActivity(new Intent(this, MainActivity.class));
			break;
		}
		
		
	}
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// btnID 0 closes the screen; 1 first checks the network, then validates and submits
		// through save().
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

	private void save() {
		phone_text = phone.getText().toString();
		pass_text = pass.getText().toString();
		repeatPass_text = repeatPass.getText().toString();
		// Checks run top to bottom and stop at the first failure, showing one message and focusing
		// that field; a 10-character number is already rejected here, before isMobileNO runs.
		if(!StringUtil.hasText(phone_text)||phone_text.length()!=11){
			toast("请正确输入电话号码!");
			phone.requestFocus();
		}else if(!isMobileNO(phone_text)){
			toast("请输入有效的电话号码!");
			phone.requestFocus();
		}else if(!StringUtil.hasText(pass_text)){
			toast("请输入密码!");
			pass.requestFocus();
		}else if(pass_text.length()<6){
			toast("密码最少输入6位");
			pass.requestFocus();
		}else if(!StringUtil.hasText(repeatPass_text)){
			toast("请再次输入密码!");
			repeatPass.requestFocus();
		}else if(!pass_text.equals(repeatPass_text)){
			toast("两次密码输入不一致!");
			repeatPass.requestFocus();
		}else if(!StringUtil.hasText(security_code.getText().toString())){
			toast("请输入手机验证码!");
			security_code.requestFocus();
		}else if (StringUtil.hasText(referrer.getText().toString())&&phone_text.equals(referrer.getText().toString())) {
			toast("推荐手机号码不能是自己!");
			referrer.requestFocus();
		}else if(StringUtil.hasText(ActivityUtil.EditString(referrer))&&!StringUtil.isMobileNO(ActivityUtil.EditString(referrer))){
			toast("请输入有效的推荐人手机号码");
			referrer.requestFocus();
		}else{
			// The user object is filled only once every check has passed.
			user.setKaptcha(ActivityUtil.EditString(security_code));
			user.setU_mobile_no(phone_text);
			user.setU_pwd(ActivityUtil.EditString(pass));
			user.setU_referral(ActivityUtil.EditString(referrer));
			if(isNetworkAvailable()){
				pgd.setMsg("正在注册......");
				hideKeyboard();
				pgd.show();
				new task().execute();
			}else{
				toast("网络不给力");
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Making the box clickable and unchecked again lets the user request a new code.
			security_btn.setText("重新验证");
			security_btn.setClickable(true);
			security_btn.setChecked(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// While counting, the box stays checked and unclickable so a second SMS cannot be
			// requested; for example, 42000 ms remaining shows 42.
			security_btn.setClickable(false);
			security_btn.setText(new StringBuffer().append(
					millisUntilFinished / 1000L).append(
					"秒后重新发送"));
			security_btn.setChecked(true);
		}
	}
	/**
	 * Sends the registration SMS to the number currently in the phone field; the countdown starts
	 * only when the service reports success.
	 */
	private class kaptcha extends AsyncTask<String, String, com.solreto.invoicecheck.model.Result> {

		@Override
		protected com.solreto.invoicecheck.model.Result doInBackground(String... params) {
			return service
					.sendSm(ActivityUtil.EditString(phone), InterFace.SEND_SM_TYPE.REGISTER_USER);
		}

		@Override
		protected void onPostExecute(com.solreto.invoicecheck.model.Result result) {
			pgd.hide();
			if (result.isState()) {
				time.start();
				toast("发送成功");
			} else {
				// On failure the box is unchecked so the user can try again straight away.
				security_btn.setChecked(false);
				toast(result.getInfo());
			}
		}

	}
	
	private class task extends AsyncTask<String, String, UUser>{

		@Override
		protected UUser doInBackground(String... params) {
			return service.register_sms(user);
		}

		@Override
		protected void onPostExecute(final UUser user) {
			pgd.hide();
			// The parameter shadows the field, so the user returned by the service, not the one
			// that was sent, is what gets saved locally.
			if (user.getState()==InterFace.Result.SUCCESS.ecode) {
				us.save(user);
				final AlertDialog dlg = new AlertDialog.Builder(RegisterSMSActivity.this).create();
				// Not cancelable, so it closes only through its own buttons; the last listener
				// cancels it and calls skip() to leave registration.
				dlg.setCancelable(false);
				exit(dlg ,"恭喜您首次注册成功。完善信息可获得更多积分哦~" , "完善信息", 
						"确认分享", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getApplicationContext(), PerfectActivity.class));
					}
				} , new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommunalView.share(RegisterSMSActivity.this, "发现又一个神奇的app，“金税通网络发票查验”，一秒辨别发票真假，再也不用跟无良商家斗智斗勇了~。【http://www.app-download.example/app/download.htm】");
					}
				} , true , new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						skip();
					}
				});
			} else {
				customToast(user.getInfo(),false);
			}
		}
		
	}
	
}
