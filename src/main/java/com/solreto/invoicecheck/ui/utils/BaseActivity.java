/*
 * Shared base for the app's activities. onCreate hides the window title, locks portrait, registers
 * with MyApplication and sets up the server, resources and pgd fields that the other methods use.
 * Both setView overloads send taps on the two bar buttons to the abstract HandleTitleBarEvent with
 * leftBtn (0) or rightBtn (1). The exit overloads build the app's two-button confirm dialog, which
 * logoutToast and logoutSystemToast use. A confirmed logout runs logoutUser, which calls the
 * server on a worker thread, then clears local and share-service login data and returns to
 * MainActivity.
 */
package com.solreto.invoicecheck.ui.utils;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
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

/**
 * 这里一些基础的数据，用于集成其他功能
 */
public abstract class BaseActivity extends com.iteam.android.ui.BaseActivity {

	/**
	 * 状态栏左右按钮
	 */
	protected final int leftBtn=0;
	protected final int rightBtn=1;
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
		// Each button sends a fixed index, so a subclass can tell them apart by comparing with
		// leftBtn and rightBtn in HandleTitleBarEvent.
		bl.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(leftBtn);
			}
		});
		bl.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(rightBtn);
			}
		});
		/**
		 * 设置标题背景
		 */
		backgroundResource(R.drawable.title_bg);
	}
	@Override
	protected void setView(View view) {
		super.setView(view);
		// This wiring matches setView(int), for a view built in code instead of from a layout id.
		bl.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(leftBtn);
			}
		});
		bl.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(rightBtn);
			}
		});
		/**
		 * 设置标题背景
		 */
		backgroundResource(R.drawable.title_bg);

	}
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
		// server, resources and pgd are set only here, so isUserName, islogin, getUUser, logout
		// and the logout dialogs need onCreate to have run first.
		server=new SPUserService(this);
		resources=this.getResources();
		pgd=new ProgressDialogUtil(this, "正在加载......");
	}
	/**
	 * 标题栏的左右按钮
	 * @param index
	 */
	protected abstract void HandleTitleBarEvent(int index);
	/**
	 * 判断当前是否登录
	 * @return
	 */
	public String isUserName(){
		// Returns the label for the action the user can take: the logout string while
		// SPUserService reports a stored user, otherwise the login string.
		String name=server.isUser()?resources.getString(R.string.logout): 
			resources.getString(R.string.login);
		return name;
	}
	/**
	 * 判断当前是否登录
	 * @return
	 */
	public boolean islogin(){
		return server.isUser();
	}
	/**
	 * 获得用户实例
	 * @return
	 */
	public UUser getUUser(){
		return server.query();
	}
	/**
	 * 提示退出
	 */
	public void logoutToast(){	
		// The dialog is final so both listeners can cancel this same instance. Cancel only closes
		// it; confirm closes it and then starts the server logout.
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
		},false);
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
				// Only the local user record is cleared here, and no server call is made before
				// MyApplication ends the app.
				server.logout();
				MyApplication.getInstance().exit();
			}
		},false);
	}
	/**
	 * This shorter form makes a fresh dialog with no success image and no close button.
	 */
	public AlertDialog exit(String title,String cannelText,String confirmText,OnClickListener cannelListener,OnClickListener confirmlListener){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		return exit(dlg, title, cannelText, confirmText, cannelListener, confirmlListener,false);
	}
	
	/**
	 * Passing a null close listener leaves the close button as the layout defines it.
	 */
	public AlertDialog exit(final AlertDialog dlgs,String title,String cannelText,String confirmText,OnClickListener cannelListener,OnClickListener confirmlListener,Boolean okImage){
		return exit(dlgs, title, cannelText, confirmText, cannelListener, confirmlListener,okImage,null);
	}
	
	/**
	 * okImage is unboxed, so it must not be null; true swaps the image to exit_ok.
	 */
	public AlertDialog exit(final AlertDialog dlgs,String title,String cannelText,String confirmText,OnClickListener cannelListener,OnClickListener confirmlListener,Boolean okImage,OnClickListener OnclickClose){
		dlgs.show();
		Window window = dlgs.getWindow();
		// The content is set after show() because AlertDialog installs its own layout when first
		// shown, and that layout would replace anything set earlier.
		window.setContentView(R.layout.activity_exit);
		TextView tilte=(TextView) window.findViewById(R.id.exit_title);
		tilte.setText(title);
		ImageView iv=(ImageView)window.findViewById(R.id.exit_image);
		if (okImage) {
			iv.setImageResource(R.drawable.exit_ok);
		}
		Button cannel=(Button) window.findViewById(R.id.cannel);
		Button close=(Button) window.findViewById(R.id.exit_close);
		// The close button is made visible and wired only when a listener is given.
		if (OnclickClose!=null) {
			close.setVisibility(View.VISIBLE);
			close.setOnClickListener(OnclickClose);
		}
		cannel.setText(cannelText);
		Button confirm=(Button) window.findViewById(R.id.confirm);
		confirm.setText(confirmText);
		cannel.setOnClickListener(cannelListener);
		confirm.setOnClickListener(confirmlListener);
		return dlgs;
	} 
	/**
	 * 自定义Toast
	 * @param msg，提示消息
	 * @param positive,消息类型true，肯定，false，否定
	 */
	protected void customToast(String msg,boolean positive){
		// The view is inflated with a null parent because the Toast hosts it in its own window.
		// The positive flag picks the smile or fail image, and the toast sits 80 pixels above the
		// bottom edge.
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
		tv.setGravity(Gravity.CENTER_VERTICAL);

		Toast toast = new Toast(this); 
		toast.setGravity(Gravity.BOTTOM, 0, 80); 
		toast.setDuration(Toast.LENGTH_LONG); 
		toast.setView(layout); 
		toast.show(); 
	}
	/**
	 * 自定义Toast
	 * @param msg，提示消息
	 */
	protected void customToast(String msg){
		// Unlike the two-argument form, this uses the activity_toast_show layout, colors the text
		// sys_yellow and stretches across the screen with FILL|CENTER gravity.
		LayoutInflater inflater = getLayoutInflater(); 
		View layout = inflater.inflate(R.layout.activity_toast_show, null); 
		TextView tv =(TextView) layout.findViewById(R.id.toast_msg);
		tv.setText(msg);
		tv.setTextColor(this.getResources().getColor(R.color.sys_yellow));
		Toast toast = new Toast(this); 
		toast.setGravity(Gravity.FILL|Gravity.CENTER, 0, 0);
		// The platform knows only LENGTH_SHORT and LENGTH_LONG: the longest it shows.
		toast.setDuration(Toast.LENGTH_LONG); 
		toast.setView(layout); 
		toast.show(); 
	}
	
	/**
	 * 退出登录
	 */
	public void logout() {
		//这里最好是先退出服务端的logout服务，然后在退出android端的数据
		pgd.setMsg("正在退出......");
		// The dialog stays up until onPostExecute hides it after the server call returns.
		pgd.show();
		logoutUser lout=new logoutUser();
		lout.execute();
	}
	/**
	 * 退出登录
	 */
	class logoutUser extends AsyncTask<String, String, Result> {
		@Override
		protected Result doInBackground(String... params) {
			// This runs on a worker thread and needs a stored user, because the request is made
			// with the id from getUUser().
			UUserService service=UUserService.getService();
			return service.logOut(getUUser().getU_id());
		}

		@Override
		protected void onPostExecute(Result result) {
			// This runs on the main thread. The local user and the Tencent and Sina sessions are
			// cleared whatever Result came back. Then this activity finishes and MainActivity is
			// started.
			pgd.hide();
			//删除本地用户数据
			server.delete();
			//清理腾讯缓存
			TencentWeiboUtil.getInstance(BaseActivity.this).logout();
			//清理新浪缓存
			SinaWeiboUtil.getInstance(BaseActivity.this).logout();
			finish();
			startActivity(new Intent(BaseActivity.this,MainActivity.class));
		}
	}
	/**
	 * 隐藏软键盘
	 */
	public void hideKeyboard() { 
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden. HIDE_NOT_ALWAYS
		// leaves a keyboard that was shown with SHOW_FORCED.
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), imm.HIDE_NOT_ALWAYS);
		}
	}
	
}
