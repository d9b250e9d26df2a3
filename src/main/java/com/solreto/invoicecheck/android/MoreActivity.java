/*
 * The "More" screen: a version label, an update flow, and click handlers that open help pages,
 * dial screens, feedback, notices and login. The update path runs in three steps that share the
 * version field. init queries VersionService when online and colours the label. versionsUpdate
 * compares the server code with the installed one and starts UpdateVersionAcitivity with request
 * code 0. onActivityResult reads its is_update extra and starts a VersionManager download. The
 * handlers that take a View are called by the layout, and each one starts another screen or shows
 * a toast.
 */
package com.solreto.invoicecheck.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.iteam.android.utils.VersionXmlService;
import com.share.sinaWeibo.SinaWeiboUtil;
import com.share.tencentWeibo.TencentWeiboUtil;
import com.solreto.invoicecheck.model.Version;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.VersionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.utils.VersionManager;

public class MoreActivity extends BaseActivity {
	private TextView versionText;
	private VersionService service; 
	private Version version;
	private SPUserService us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setView(R.layout.activity_more);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setTitleBar(getResources().getString(R.string.more), 0,
				"", R.drawable.top_right_selector, isUserName());
	}
	private void init(){
		service = new VersionService(MoreActivity.this);
		us = new SPUserService(this);
		versionText = (TextView)findViewById(R.id.version);
		if(isNetworkAvailable()){
			// Runs only when a network is reported, so version stays null offline; versionsUpdate
			// loads it then.
			version = service.query();
			// The installed code must be at least the server code to count as current. For
			// example, installed 5 and server 6 gives 5>=6, which is false, so the label turns red
			// and shows the server's version name with the new-version icon. Otherwise it shows
			// the installed name in gray with no icon.
			if(VersionXmlService.getVersionCode(this)>=version.getVersion()){//不需要更新
				versionText.setText(VersionXmlService.getVersionName(MoreActivity.this));
				versionText.setTextColor(Color.GRAY);
				versionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				versionText.setText(version.getVersionName());
				versionText.setTextColor(Color.RED);
				versionText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.version_new, 0, 0, 0);
			}
		}
	}
	public void versionsUpdate(View view){
		if(isNetworkAvailable()){
			// Opened offline, init loaded no version: read the saved one now.
			if(version==null){
				version = service.query();
			}
			// A strict greater-than is the mirror of init's >=, so both agree that equal codes
			// mean no update is needed.
			if(version.getVersion()>VersionXmlService.getVersionCode(MoreActivity.this)){
				//需要更新
				Intent intent= new Intent(MoreActivity.this, UpdateVersionAcitivity.class);
		        intent.setAction("android.intent.action.VIEW");
				// The server description is shown by the update screen. Request code 0 is the one
				// onActivityResult matches.
				intent.putExtra("description", version.getDescription());
		        startActivityForResult(intent, 0);
			}else{
				toast("已是最新版本");
			}
		}else{toast("网络不给力");}
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 0 is handled here. A screen closed without a result (data null) means no
		// update.
		if(requestCode==0){
			boolean is_update= data!=null && data.getBooleanExtra("is_update", false);
			if(is_update){
				//下载更新
				VersionManager manager = new VersionManager(this,version) {
					
					@Override
					protected void delete() {
						deleteGuide(MoreActivity.this);
						us.delete();
						SinaWeiboUtil.getInstance(MoreActivity.this).logout();
						TencentWeiboUtil.getInstance(MoreActivity.this).logout();
					}
				};
				manager.showDownloadDialog();
			}
		}
	}
	private void deleteGuide(Context context){
		// Mode 0 is Context.MODE_PRIVATE. Writing STATE false into "INSTALL" resets the flag that
		// deleteGuide is named for. commit writes synchronously and its boolean result is ignored.
		SharedPreferences sp = context.getSharedPreferences("INSTALL", 0); 
		Editor editor = sp.edit(); 
		editor.putBoolean("STATE",false);
		editor.commit();
	}
	public void useExplain(View view){
		Intent intent = new Intent(MoreActivity.this,MoreOperateActivity.class);
		// The page name carries the installed version code, so code 12 gives a url ending in
		// "useexplain_v12.html". It starts with CommonStatic.url, so MoreOperateActivity accepts
		// it.
		intent.putExtra("url", new StringBuffer(CommonStatic.url)
		.append("res/apk/html/useexplain_v")
		.append(VersionXmlService.getVersionCode(MoreActivity.this))
		.append(".html").toString());
		startActivity(intent);
	}
	
	public void feedback(View view){
		if(isNetworkAvailable()){
			// Feedback needs both a network and a login. A logged-out user goes to LoginActivity
			// with login_check 4 instead.
			if(islogin()){
				Intent intent = new Intent(MoreActivity.this,UOpinionActivity.class).putExtra("back", 1);
				startActivity(intent);
			}else{
	    		startActivity(new Intent(MoreActivity.this,LoginActivity.class).putExtra("login_check", 4));
	    	}
		}else{toast("网络不给力");}
	}

	public void serviceTel(View view){
		Uri uri = Uri.parse("tel:023-55501234");
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call and needs
		// no call permission.
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
    }

	public void informant(View view){
		Uri uri = Uri.parse("tel:023-12366");
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
    }

	public void cooperation(View view){
		Intent intent = new Intent(this, MoreOperateActivity.class);
		// Only activityName is passed, with no "url" extra, so MoreOperateActivity's url check
		// gets null and its WebView loads nothing.
		intent.putExtra("activityName", "cooperation");
		startActivity(intent);
    }		
	
	public void about(View view){//关于金税通
		Intent intent = new Intent(this, MoreOperateActivity.class);
		intent.putExtra("url", new StringBuilder(String.valueOf(CommonStatic.url))
		.append("res/apk/html/about.html").toString());
		startActivity(intent);		   
    }
	public void disclaimer(View view){//免责声明
		Intent intent = new Intent(MoreActivity.this,MoreOperateActivity.class);
		intent.putExtra("url", new StringBuffer(CommonStatic.url)
		.append("res/apk/html/disclaimer.html").toString());
		startActivity(intent);
    }
	//消息公告
	public void unotice(View view){
		startActivity(new Intent(MoreActivity.this,UNoticeActivity.class));
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key shows the logout toast and still falls through to super, so the default
		// back handling also runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			logoutSystemToast();
		}
		return super.onKeyDown(keyCode, event);
	} 
    
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		switch (btnID) {
		case 1:
			// Title button 1 toggles on login state: it opens the login screen when logged out and
			// the logout prompt when logged in.
			if(!islogin()){
				startActivity(new Intent(MoreActivity.this,LoginActivity.class));
			} else {
				logoutToast();
			}
			break;

		default:
			break;
		}
	}
}
