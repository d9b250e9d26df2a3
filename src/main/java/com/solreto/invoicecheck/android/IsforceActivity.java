/*
 * Startup gate that checks for a newer app version. onCreate marks the notice as shown, logs the
 * user out, then fetches version data in the async task, or exits after a delay when there is no
 * network. A failed fetch also exits. A newer version builds a VersionManager and opens a
 * disclaimer dialog, and onActivityResult then starts the download, exits on a refused forced
 * update, or goes on to WelcomeActivity. The field v carries the fetched Version from the task to
 * that result handler.
 */
package com.solreto.invoicecheck.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.iteam.android.utils.MyApplication;
import com.iteam.android.utils.VersionXmlService;
import com.share.sinaWeibo.SinaWeiboUtil;
import com.share.tencentWeibo.TencentWeiboUtil;
import com.solreto.invoicecheck.android.dialog.DisclaimerDialogActivity;
import com.solreto.invoicecheck.model.Version;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.VersionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.utils.VersionManager;

public class IsforceActivity extends BaseActivity {
	
	private SPUserService us;
	VersionManager version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)); 
		iv.setBackgroundResource(R.drawable.w01);
		setContentView(R.layout.activity_isforce);
		
		us=new SPUserService(this);
		us.setNotice_isShow(true);
		us.logout();
		
		if (isNetworkAvailable()) {
			new async().execute(0);
		}else {
			toast("网络不给力");
			new exit().execute(0);
		}
	}
	
	/**
	 * Written on the worker thread in doInBackground and read later in onActivityResult to test
	 * the force flag; it stays null if the fetch throws.
	 */
	Version v=null;
	class async extends
	AsyncTask<Integer, Integer, Version> {

		@Override
		protected Version doInBackground(Integer... params) {
			try {
				// Any exception from the lookup becomes a null result, which onPostExecute turns
				// into an error toast and a delayed exit.
				v=VersionService.queryUrl(IsforceActivity.this);
			} catch (Exception e) {
				return null;
			}
			return v;
		}
		
		@Override
		protected void onPostExecute(Version result) {
			if (result==null) {
				toast("获取信息失败");
				new exit().execute(0);
			}else {
				VersionService service=new VersionService(IsforceActivity.this);
				// The fetched version data is saved before it is compared.
				service.save(result);
				// An update is offered only when the server's version code is strictly greater
				// than the installed one; an equal code goes straight to the welcome screen.
				if (result.getVersion()>VersionXmlService.getVersionCode(IsforceActivity.this)) {
					version=new VersionManager(IsforceActivity.this, result) {
						// Runs when VersionManager calls its delete hook. It clears the guide
						// flag, the stored user data and both weibo logins.
						protected void delete() {
							deleteGuide(IsforceActivity.this);
							us.delete();
							SinaWeiboUtil.getInstance(IsforceActivity.this)
									.logout();
							TencentWeiboUtil.getInstance(IsforceActivity.this)
									.logout();
						}
						
					};
					Intent intent = new Intent(IsforceActivity.this, DisclaimerDialogActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("operate", "update");
					if (result.getDescription()!=null) {
						intent.putExtra("update_content", result.getDescription());
					}
					// Request code 0 ties the dialog's answer to the branch in onActivityResult.
					startActivityForResult(intent, 0);
				}else{
					finish();
					startActivity(new Intent(IsforceActivity.this, WelcomeActivity.class));
				}
			}
		}
	}

	class exit extends
			AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			try {
				// Waits 2000 ms on the worker thread; an interrupt ends the wait early, and the
				// exit still happens in onPostExecute.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(Integer result) {
			MyApplication.getInstance().exit();
		}
	}
	
	/**
	 * 删除引导
	 */
	private void deleteGuide(Context context) {
		// Mode 0 is private access. Setting STATE to false in the INSTALL file clears the stored
		// install flag.
		SharedPreferences sp = context.getSharedPreferences("INSTALL", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("STATE", false);
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			// A dialog closed without a result (a touch outside it) gives no data: no update.
			boolean is_update=data!=null && data.getBooleanExtra("is_update", false);
			if (is_update) {
				if (version != null) {
					version.showDownloadDialog();
				}
			}else{
				// A refused update exits the app when the version is marked as forced; otherwise
				// startup continues to the welcome screen.
				if (v!=null && v.getIsforce()) {
					MyApplication.getInstance().exit();
				}else{
					finish();
					startActivity(new Intent(IsforceActivity.this, WelcomeActivity.class));
				}
			}
		}
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this screen always exits the whole app rather than returning to an earlier
		// screen.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MyApplication.getInstance().exit();
	    }
		return super.onKeyDown(keyCode, event);
	}

}
