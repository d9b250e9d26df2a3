/*
 * Resets a forgotten password in two steps, shown as two panels of one layout. init() loads the
 * security questions in the background. Tapping the question field shows a picker that puts the
 * chosen name in the text and its id in the tag, or loads the list again if it is absent. The
 * right title button first sends phone, question id and answer through verify, which swaps the top
 * panel for the bottom one and relabels the button. A second press validates the new password and
 * submits it through save, and after a successful save the next press finishes the activity.
 */
package com.solreto.invoicecheck.android;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.USecQuestions;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.service.UserQuestionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class RetrievepaassActivity extends BaseActivity {
	/**
	 * Null until load_security succeeds; the question field's click listener uses this to choose
	 * between loading again and showing the picker.
	 */
	private USecQuestions uq = null;
	private EditText mobile , security , security_answer,password , confirm_password;
	private ProgressDialogUtil pgd;
	UUserService service = UUserService.getService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setView(R.layout.activity_retrievepaass);
		setTitleBar("找回密码", R.drawable.top_fh_selector,
				"", R.drawable.top_right_selector, "下一步");
		
		init();
		setListener();
	}
	private void init(){
		mobile= (EditText) findViewById(R.id.mobile);
		security = (EditText) findViewById(R.id.security);
		security_answer = (EditText) findViewById(R.id.security_answer);
		password = (EditText) findViewById(R.id.password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		pgd = new ProgressDialogUtil(this);
		if(isNetworkAvailable()){
			new load_security().execute();
		}else{
			toast("网络不给力");
		}
	}
	
	private void setListener(){
		
		security.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While questions are not loaded, a click shows a cancelable progress dialog and
				// loads them again.
				if(uq == null){
					pgd.setMsg("正在加载......");
					pgd.setCanselable(true);
					pgd.show();
					new load_security().execute();
				}else{
					CommunalView cv = new CommunalView() {
						
						@Override
						public void typedialogOnclick(String typename, String typeid) {
							security.setText(typename);
							security.setTag(typeid);
						}
					};
					cv.typedialog(RetrievepaassActivity.this, uq.getListName(), uq.getListcode());
				}
			}
		});
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		} else if (btnID == 1) {
			// All five fields are read on every press, so the save step reuses the phone and
			// answer entered during the verify step.
			String m = ActivityUtil.EditString(mobile) , s = ActivityUtil.EditString(security) ,s_w = ActivityUtil.EditString(security_answer),
				p = ActivityUtil.EditString(password),c_p = ActivityUtil.EditString(confirm_password);
			// Panel visibility tells which step is active: the top panel means verification, and
			// the bottom panel together with the "保\t存" label means saving.
			if(findViewById(R.id.top).getVisibility()==View.VISIBLE){
				if(StringUtil.hasText(m)&&isMobileNO(m)){
					if(!StringUtil.hasText(s)){
						toast("请选择密保问题");
						security.requestFocus();
					}else if(!StringUtil.hasText(s_w)){
						toast("请输入密保问题的答案");
						security_answer.requestFocus();
					}else if(isNetworkAvailable()){
						pgd.setMsg("正在验证.....");
						pgd.setCanselable(false);
						pgd.show();
						// Argument order phone, question id, answer matches the indexes 0 to 2
						// read in verify.doInBackground.
						new verify().execute(m,security.getTag().toString(),s_w);
					}else{
						toast("网络不给力");
					}
				}else{
					toast("请输入有效的手机号码");
					mobile.requestFocus();
				}
			} else if (findViewById(R.id.bottom).getVisibility()==View.VISIBLE&&bl.getRightButton().getText().toString().equals("保\t存")) {
				if(!StringUtil.hasText(p)){
					toast("请输入你的新密码");
					password.requestFocus();
				}else if(p.length()<6){
					toast("密码长度不能小于6位？");
					password.requestFocus();
				}else if(!StringUtil.hasText(c_p)){
					toast("请再次输入你的新密码");
					confirm_password.requestFocus();
				}else if(!p.equals(c_p)){
					toast("两次密码输入不一致");
					confirm_password.requestFocus();
				}else if (isNetworkAvailable()) {
					pgd.setMsg("正在保存......");
					pgd.setCanselable(false);
					pgd.show();
					// Argument order phone, new password, question id, answer is passed unchanged
					// to retrievePass.
					new save().execute(m,p,security.getTag().toString(),s_w);
					
				} else {
					toast("网络不给力");
				}
			}else{
				finish();
			}
		}
	}

	/**
	 * Same rule as registration: only a leading "1" and a length of 11 characters are checked.
	 */
	private boolean isMobileNO(String number) {
		if (number.startsWith("1") && number.length() == 11) {
			return true;
		} else {
			return false;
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
	
	class load_security extends AsyncTask<String, String, USecQuestions>{

		@Override
		protected USecQuestions doInBackground(String... params) {
			return UserQuestionService.getService().query();
		}

		@Override
		protected void onPostExecute(USecQuestions result) {
			pgd.hide();
			// Only a successful result is kept, so a failed load leaves uq null and the picker
			// loads again on the next tap.
			if(result.isState()){
				uq = result;
			}else{
				toast(result.getInfo());
			}
		}
		
	}
	
	private class verify extends AsyncTask<String, String, com.solreto.invoicecheck.model.Result>{

		@Override
		protected com.solreto.invoicecheck.model.Result doInBackground(String... params) {
			return service.verify_security_answer(params[0],params[1],params[2]);
		}

		@Override
		protected void onPostExecute(com.solreto.invoicecheck.model.Result result) {
			pgd.hide();
			if(result.isState()){
				// This label, together with the bottom panel becoming visible, is what makes the
				// save branch of HandleTitleBarEvent active.
				bl.getRightButton().setText("保\t存");
				findViewById(R.id.top).setVisibility(View.GONE);
				findViewById(R.id.bottom).setVisibility(View.VISIBLE);
			}else{
				toast(result.getInfo());
			}
			
			
		}
		
	}
	
	private class save extends AsyncTask<String, String, com.solreto.invoicecheck.model.Result>{
		@Override
		protected com.solreto.invoicecheck.model.Result doInBackground(String... params) {
			return service.retrievePass(params[0], params[1], params[2], params[3]);
		}

		@Override
		protected void onPostExecute(com.solreto.invoicecheck.model.Result result) {
			pgd.hide();
			if(result.isState()){
				bl.getRightButton().setText("登\t录");
				// The fields are locked once the password is saved, and the relabelled button now
				// falls through to finish() when pressed.
				password.setEnabled(false);
				confirm_password.setEnabled(false);
				CommunalView.customToast("恭喜你修改成功", RetrievepaassActivity.this);
			}else{
				toast(result.getInfo());
			}
		}
		
	}
}
