/*
 * Base for list-based activities that repeats BaseActivity's login helpers on top of
 * com.iteam.android.ui.BaseListActivity. onCreate sets portrait mode, registers with MyApplication
 * and fills the server, resources and pgd fields that the login, logout and dialog methods read.
 * setView here only applies the title background, and the HandleTitleBarEvent override is empty,
 * so subclasses override it to react to the bar buttons. Logout runs through logoutUser, which
 * asks the server to log out on a worker thread, then clears local and share-service login data
 * and opens MainActivity.
 */
package com.solreto.invoicecheck.ui.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iteam.android.ui.ActivityUtil;
import com.iteam.android.utils.MyApplication;
import com.share.sinaWeibo.SinaWeiboUtil;
import com.share.tencentWeibo.TencentWeiboUtil;
import com.solreto.invoicecheck.android.MainActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;

public class BaseListActivity extends com.iteam.android.ui.BaseListActivity {

	/**
	 * 方便获取用户组件
	 */
	SPUserService server;
	/**
	 * 获取资源，方便获取资源
	 */
	Resources resources;
	/**
	 * 异步操作dialog
	 */
	ProgressDialogUtil pgd;
	
	@Override
	protected void setView(int layoutID) {
		super.setView(layoutID);
		/**
		 * 设置标题背景
		 */
		backgroundResource(R.drawable.title_bg);
	}
	
	/**
	 * 标题栏的左右按钮
	 * @param index
	 */
	@Override
	protected void HandleTitleBarEvent(int index){
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 隐藏标题栏
		 */
		ActivityUtil.hideTitleBar(this);
		/*
		 * 竖屏
		 */ 
		ActivityUtil.setScreenVertical(this); 
		MyApplication.getInstance().addActivity(this);
		// These fields are set only here, so the login and logout helpers need onCreate to have
		// run.
		server=new SPUserService(this);
		resources=this.getResources();
		pgd=new ProgressDialogUtil(this, "正在加载......");
	}
	/**
	 * 判断当前是否登录
	 * @return
	 */
	public String isUserName(){
		// Yields the logout label while a user is stored and the login label otherwise.
		String name=server.isUser()?resources.getString(R.string.logout): 
			resources.getString(R.string.login);
		return name;
	} 
	public UUser getUUser(){
		return server.query();
	}
	public boolean islogin(){
		return server.isUser();
	}
	/**
	 * 退出登录
	 */
	public void logout() {
		//这里最好是先退出服务端的logout服务，然后在退出android端的数据
		pgd.setMsg("正在退出......");
		// The task starts with no parameters, because doInBackground ignores its arguments and
		// reads the user id from getUUser().
		logoutUser task = new logoutUser();
		task.execute();
	}
	/**
	 * This version has no success image or close button. The content is set after show() because
	 * AlertDialog builds its own layout on first show and would replace it.
	 */
	public AlertDialog exit(AlertDialog dlg,String title,String cannelText,String confirmText,OnClickListener cannelListener,OnClickListener confirmlListener){
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_exit);
		TextView tilte=(TextView) window.findViewById(R.id.exit_title);
		tilte.setText(title);
		Button cannel=(Button) window.findViewById(R.id.cannel);
		cannel.setText(cannelText);
		Button confirm=(Button) window.findViewById(R.id.confirm);
		confirm.setText(confirmText);
		cannel.setOnClickListener(cannelListener);
		confirm.setOnClickListener(confirmlListener);
		return dlg;
	}
	/**
	 * 退出登录
	 */
	class logoutUser extends AsyncTask<String, String, Result> {
		@Override
		protected Result doInBackground(String... params) {
			UUserService service=UUserService.getService();
			return service.logOut(getUUser().getU_id());
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			// A new SPUserService on this activity does the delete. The delete and the share-cache
			// cleanup run whatever Result the server returned.
			SPUserService ss=new SPUserService(BaseListActivity.this);
			ss.delete();
			//清理腾讯缓存
			TencentWeiboUtil.getInstance(BaseListActivity.this).logout();
			//清理新浪缓存
			SinaWeiboUtil.getInstance(BaseListActivity.this).logout();
			// Finishing this activity keeps it off the back stack once MainActivity opens.
			finish();
			startActivity(new Intent(BaseListActivity.this,MainActivity.class));
		}
	}
	
	/**
	 * 自定义Toast
	 * @param msg，提示消息
	 * @param positive,消息类型true，肯定，false，否定
	 */
	protected void customToast(String msg,boolean positive){
		LayoutInflater inflater = getLayoutInflater(); 
		View layout = inflater.inflate(R.layout.activity_toast, null); 

		TextView tv =(TextView) layout.findViewById(R.id.toast);
		ImageView image=(ImageView) layout.findViewById(R.id.image_toast);
		if (positive) {
			//肯定
			image.setBackgroundResource(R.drawable.smile);
		}else {
			image.setBackgroundResource(R.drawable.fail);
		}
		tv.setText(msg);
		// This matches BaseActivity's two-argument toast, except that the text gravity is not set
		// to center vertically.
		Toast toast = new Toast(this); 
		toast.setGravity(Gravity.BOTTOM, 0, 80); 
		toast.setDuration(Toast.LENGTH_LONG); 
		toast.setView(layout); 
		toast.show(); 
	}
	
	/**
	 * 提示退出
	 */
	public void logoutToast(){	
		// The dialog is final so both listeners cancel this same instance; confirm cancels first
		// and then calls logout().
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		exit(dlg, "确定要退出登录!", "取消", "确定", new OnClickListener(){
			@Override
			public void onClick(View v){
				dlg.cancel();
			}
		}, new OnClickListener(){
			@Override
			public void onClick(View v){
				dlg.cancel();
				logout();
			}
		});
	}
	/**
	 * 提示退出程序
	 */
	public void logoutSystemToast(){	
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		exit(dlg, "你确定要退出程序吗?", "取消", "退出程序", new OnClickListener(){
			@Override
			public void onClick(View v){
				dlg.cancel();
			}
		}, new OnClickListener(){
			@Override
			public void onClick(View v){
				// This ends the app through MyApplication without clearing the stored user.
				MyApplication.getInstance().exit();
			}
		});
	}
	
}
