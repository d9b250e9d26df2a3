/*
 * Submits free-text feedback through UOpinionService on a background task. The optional "back"
 * extra decides whether leaving this screen also opens MainActivity. On a successful submit, the
 * feedback list screen is opened and the same flag is forwarded to it.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.service.UOpinionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 添加意见反馈.
 */
public class AddUopinionActivity extends BaseActivity {

	private EditText content;
	private ProgressDialogUtil pgd;
	/**
	 * Overwritten in onCreate by the "back" extra, which defaults to 0 when absent. A value of 0
	 * makes leaving without submitting open MainActivity.
	 */
	int back=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pgd = new ProgressDialogUtil(this);
		setView(R.layout.activity_feedback);
		setTitle("意见反馈");
		setTitleBar(R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, "提\t交");
		content = (EditText) findViewById(R.id.coentent);
		back=getIntent().getIntExtra("back", 0);
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// Finishes first, then starts MainActivity only when no back flag was given.
		if (btnID == 0) {// 返回
			finish();
			if(back==0){
				startActivity(new Intent(this,MainActivity.class));
			}
		} else if (btnID == 1) {

			save();
		}
	}

	private void save() {
		String str = content.getText().toString();
		// Empty input is rejected before the network is checked.
		if (!StringUtil.hasText(str)) {
			toast("你还没有输入意见，请输入....");
		}else if(isNetworkAvailable()){
			pgd.setMsg("正在提交......");
			pgd.show();
			new task().execute();
		}else{
			toast("网络不给力");
		}
	}

	private class task extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... params) {
			UOpinionService service=new UOpinionService();
			return service.add(content.getText().toString(), getUUser().getU_id());
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			// Success means the result's state code equals InterFace.Result.SUCCESS.ecode, and any
			// other code counts as failure.
			if(result.getState().intValue()==InterFace.Result.SUCCESS.ecode){
				customToast("你的反馈意见提交成功",true);
				finish();
				// Forwards back so the next screen receives the same flag.
				startActivity(new Intent(AddUopinionActivity.this, UOpinionActivity.class).putExtra("back", back));
			}else{
				customToast("你的反馈意见提交失败，请重新再试？", false);
			}
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode) {  
	        // Mirrors the title-bar back button, including the MainActivity launch when back is 0.
	        case KeyEvent.KEYCODE_BACK : {  
	            finish();
	            if(back==0){
					startActivity(new Intent(this,MainActivity.class));
				}
	            break;  
	        }  
	        }  
		return super.onKeyDown(keyCode, event);
	}


}
