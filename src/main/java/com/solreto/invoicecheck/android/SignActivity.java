/*
 * Shows the signed-in user's name, point total and daily sign-in status, and lets the user sign in
 * once per day. init binds the views and, when a network is available, runs the load task; its
 * ShareService.signBefore result sets the name, the score and either an enabled button with a
 * streak message or a disabled "signed" button. A button tap runs the sign task; on success
 * ShareService.sign's result updates the score, disables the button and opens a dialog that offers
 * to share. Both tasks share the one progress dialog pgd and hide it when they finish.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.Sign;
import com.solreto.invoicecheck.service.ShareService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class SignActivity extends BaseActivity {
   TextView signToast;
   TextView user_name;
   TextView user_score;
   Button sign_btn;
   /**
    * Shared by both tasks; the click handler changes its message before showing it for a sign
    * attempt.
    */
   private ProgressDialogUtil pgd;
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_sign);
		setTitleBar(getResources().getString(R.string.sign),R.drawable.top_fh_selector,"",0,"");		
		init();
		setListener();
	}
	
	private void init(){
		sign_btn = (Button)findViewById(R.id.sign_btn);
		user_name = (TextView)findViewById(R.id.user_name);
		user_score = (TextView)findViewById(R.id.user_score);
		signToast = (TextView)findViewById(R.id.signToast);
		// The button becomes clickable only in load's onPostExecute, and only when getIsSignin is
		// true.
		sign_btn.setClickable(false);//防止网络不好，未初始化按钮时点击bug
		pgd = new ProgressDialogUtil(SignActivity.this,"正在加载，请等待......");
		// With no network the load task never runs, so the button stays unclickable and the labels
		// keep their layout text.
		if(this.isNetworkAvailable()){
			pgd.show();
			new load().execute();//加载用户信息
		}else{
			this.toast("网络不给力");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only result code 99 is handled; a score of 0 leaves the shown score alone, while 120
        // shows "120分". The toast extra is shown either way.
        if(resultCode==99){
        	int score = data.getIntExtra("u_total_score", 0);
        	if(score>0){
        		StringBuffer total_score = new StringBuffer();
        		total_score.append(score);
        		total_score.append("分");
        		user_score.setText(total_score.toString());
        	}
        	customToast(data.getStringExtra("toast"));
        }
	}

	private void setListener(){
		sign_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The network is checked again on each tap, so a sign attempt is never started
				// offline.
				if(isNetworkAvailable()){
					pgd.setMsg("正在签到中......");
					pgd.show();
					new sign().execute();//签到
				}else{
					toast("网络不给力");
				}
			}
		});
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		finish();
        startActivity(new Intent(SignActivity.this,MainActivity.class));	
	}
	
	//加载时方法
	class load extends AsyncTask<String, String, Sign> {  
        @Override  
        protected Sign doInBackground(String... params) {  
        	ShareService service = ShareService.getService();
        	return service.signBefore(getUUser().getU_id());
        }  
   
        @Override  
        protected void onPostExecute(Sign result) {  
        	pgd.hide();//关闭dialog
        	//显示用户名
        	if(StringUtil.hasText(result.getU_name())){
        		user_name.setText(result.getU_name());//设置名字
        	}else{	
        		user_name.setText(getUUser().getU_mobile_no());//设置名字
        	}
        	//显示积分
        	StringBuffer total_score = new StringBuffer();
    		total_score.append(result.getU_total_score());
    		total_score.append("分");
    		user_score.setText(total_score.toString());
    		
        	StringBuffer str = new StringBuffer();
    	    // For example, a count of 3 and a score of 5 give "亲，恭喜你已连续签到3天了，今日签到还可获得5个积分哟…".
    	    if(result.getIsSignin()){
    	    	sign_btn.setClickable(true);//启用签到按钮
    	    	str.append("亲，恭喜你已连续签到");
    	        str.append(result.getSignin_count());
    	        str.append("天了，今日签到还可获得");
    	        str.append(result.getSignin_score());
    	        str.append("个积分哟,签到后分享还有机会额外获赠5个积分，快签到吧~~O(∩_∩)O~");
    	        signToast.setText(str.toString());
    	    }else{
    	    	str.append("/(ㄒoㄒ)/~~so sorry 亲，今日已签到，明日请早~");
    	    	signToast.setText(str.toString());
    	    	sign_btn.setBackgroundResource(R.drawable.sign_invalid);
    	    	sign_btn.setClickable(false);//不启用签到按钮
    	    	sign_btn.setText("已签到，明天再来吧~");
    	    }
        }  
    }
	
	//签到用方法
	class sign extends AsyncTask<String, String, Sign> {  
        @Override  
        protected Sign doInBackground(String... params) {  
        	ShareService service = ShareService.getService();
        	return service.sign(getUUser().getU_id());
        }  
   
        @Override  
        protected void onPostExecute(final Sign result) {  
            pgd.hide();//关闭dialog
        	// A non-empty info string is treated as an error: only the toast is shown, and the
        	// score and button keep their state.
        	if(StringUtil.hasText(result.getInfo())){//有错误时toast出来
        		toast(result.getInfo());
        	}else{
        		StringBuffer total_score = new StringBuffer();
        		total_score.append(result.getU_total_score());
        		total_score.append("分");
        		user_score.setText(total_score.toString());
        		
        		// The success path sets the same text and disabled button as load's already-signed
        		// branch.
        		StringBuffer str = new StringBuffer();
    	    	str.append("/(ㄒoㄒ)/~~so sorry 亲，今日已签到，明日请早~");
    	    	signToast.setText(str.toString());
    	    	sign_btn.setBackgroundResource(R.drawable.sign_invalid);
    	    	sign_btn.setClickable(false);//不启用签到按钮
    	    	sign_btn.setText("已签到，明天再来吧~");
    	    	
    	    	final AlertDialog dlg  = new AlertDialog.Builder(SignActivity.this).create();
			    // The dialog cannot be dismissed with back, so the user must pick one of its two
			    // buttons; both close it, and the second also opens the share view.
			    dlg.setCancelable(false);
			    exit(dlg,
					new StringBuffer("恭喜你获得")
					.append(result.getSignin_score())
					.append("分。亲，每日同平台第一次分享可获赠5个积分哟 ~多平台分享多积分，你懂的~").toString(),
					"放弃积分","确定并分享",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.cancel();//关闭对话框
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View v){
                            dlg.cancel();//关闭对话框
                            CommunalView.share(SignActivity.this, "有了“金税通网络发票查验”君，爸爸妈妈再也不用担心我收到假发票了！一秒辨别发票真伪：【http://www.invoice-app.example/app/download.htm】");
                        }
                    },true);
        	}
        }  
    }

}
