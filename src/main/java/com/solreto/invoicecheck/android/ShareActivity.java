/*
 * Lets the user post editable share text to one chosen platform and then reports the share to the
 * backend for points. onCreate reads the platform and text from the launching intent, and
 * share_load sets up the platform toggle. The Sina and Tencent toggles start an authorization
 * check; the WeChat entries hand off at once to WXEntryActivity. Pressing release runs send, and
 * the WeChat result comes back through onActivityResult. Both paths meet in service, which starts
 * the background send task when the user is logged in. That task calls ShareService and returns
 * points data to the caller through setResult.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.share.sinaWeibo.SinaWeiboUtil;
import com.share.tencentWeibo.TencentWeiboUtil;
import com.solreto.invoicecheck.android.wxapi.WXEntryActivity;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.hand.InterFace.SHARETYPE;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.Sign;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.ShareService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class ShareActivity extends BaseActivity {

	/**
	 * Static so the Weibo listener callbacks can reach it through getHandler(); it is created in
	 * init during onCreate, so posted runnables run on the UI thread.
	 */
	private static Handler mHandler;
	private Intent intent_share;
	private ProgressDialogUtil pgd;
	InterFace.SHARETYPE shar_type;
	CheckBox share_type_btn;
	private SinaWeiboUtil sinaWeiboUtil;
	private TencentWeiboUtil tencentWeiboUtil;
	private EditText content;
	private Button release;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_share);
		setTitleBar("分享", R.drawable.top_fh_selector, "", 0, "");
		
		init();
		setListener();
		share_load(true);
	}

	private void init() {
		intent_share = getIntent();
		mHandler = new Handler();
		pgd = new ProgressDialogUtil(this, "正在分享，请等待......");
		
		// The "shar_type" extra must hold the exact name of a SHARETYPE constant, otherwise
		// valueOf throws and the activity cannot start.
		shar_type = SHARETYPE.valueOf(intent_share.getStringExtra("shar_type"));
		content = (EditText) findViewById(R.id.share_content);
		
		sinaWeiboUtil = SinaWeiboUtil.getInstance(this);
		tencentWeiboUtil = TencentWeiboUtil.getInstance(this);
		
		share_type_btn = (CheckBox) findViewById(R.id.share_type_btn);
		
		release = (Button) findViewById(R.id.release);
		
		String shareContent = intent_share.getStringExtra("shareContent");
		content.setText(shareContent);
	}
	
	/**
	 * 初始化分享页面方法
	 */
	private void share_load(boolean checked) {
		share_type_btn.setText(shar_type.ename);
		// Each load starts unchecked; only a successful authorization or a WeChat selection turns
		// the toggle on, and release refuses to send while it is off.
		share_type_btn.setChecked(false);

		switch (shar_type) {
		case SINA_WEIBO:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sina_nor, 0, 0);
			initSina(checked);
			
			break;
		case TENCENT_WEIBO:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.tencent_nor, 0, 0);
			initTencent(checked);
			
			break;
		case QZONE:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.qzone, 0, 0);
			
			toast(SHARETYPE.QZONE.ename);
			break;
		case WEIXIN_FRIENDS:
			// WeChat types are checked at once, and onCreate calls share_load(true), so a WeChat
			// share leaves this screen straight away for WXEntryActivity.
			share_type_btn.setChecked(true);
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.weixin_frinders, 0, 0);
			
			// Request code 563127 is matched in onActivityResult together with a result code of
			// the same value before WXEntryActivity.result is read.
			startActivityForResult(new Intent(this, WXEntryActivity.class).putExtra("shareType", shar_type.ecode).putExtra("shareContent", content.getText().toString()), 563127);
			break;
		case WEIXIN_CIRCLE:
			share_type_btn.setChecked(true);
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.weixin_circle, 0, 0);
			
			startActivityForResult(new Intent(this, WXEntryActivity.class).putExtra("shareType", shar_type.ecode).putExtra("shareContent", content.getText().toString()), 563127);
			break;
			
		case QQ_FRIENDS:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.qq_friends, 0, 0);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 前台分享
	 */
	private void send() {
		// Platforms without a direct send branch keep this freshly built Result, and its state
		// decides what service does.
		Result result = new Result();
		
		switch (shar_type) {
		case SINA_WEIBO:
			result = sinaWeiboUtil.update(content.getText().toString(), null, null);
			break;
		case TENCENT_WEIBO:
			result = tencentWeiboUtil.addWeibo(content.getText().toString(), 0L, 0L, 0, 0);
			break;
			
		case QZONE:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.qzone, 0, 0);
			
			toast(SHARETYPE.QZONE.ename);
			break;
		case QQ_FRIENDS:
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.qq_friends, 0, 0);
			toast(SHARETYPE.QQ_FRIENDS.ename);
			break;
		default:
			break;
		}

		// Sina and Tencent come here synchronously; the WeChat path reaches service later from
		// onActivityResult.
		service(result.isState());
	}

	/**
	 * 将前台的数据绑定到接口上传入
	 * @param success
	 */
	public void service(boolean success) {
		// Success with a logged-in user records the share on the server, and the task finishes the
		// activity later. Success without login only shows a toast and closes. Failure shows a
		// toast and closes.
		if (success) {
			if (islogin()) {
				pgd.show();
				new send().execute();
			} else {
				customToast("分享成功");
				finish();
			}
		} else {
			toast("分享失败");
			finish();
		}
	}

	/**
	 * 新浪初始化方法
	 * @param checked
	 */
	private void initSina(boolean checked) {
		if (checked) {
			sinaWeiboUtil.initSinaWeibo(new WeiboListener() {
				@Override
				public void init(boolean isValid) {
					// The toggle state is set to the authorization result first, so the posted
					// runnable can choose the selected or normal Sina icon from isChecked().
					share_type_btn.setChecked(isValid);
					getHandler().post(new Runnable() {

						public void run() {
							if (share_type_btn.isChecked()) {
								share_type_btn
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.sina_sel, 0, 0);
							} else {
								share_type_btn
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.sina_nor, 0, 0);
							}
						}
					});
				}
			});
		} else {
			share_type_btn.setChecked(false);
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.sina_nor, 0, 0);
		}
	}
	/**
	 * 腾讯初始化方法
	 * @param checked
	 */
	private void initTencent(boolean checked) {
		if (checked) {
			tencentWeiboUtil.initTencentWeibo(new WeiboListener() {
				@Override
				public void init(boolean isValid) {
					share_type_btn.setChecked(isValid);
					getHandler().post(new Runnable() {
						public void run() {
							if (share_type_btn.isChecked()) {
								share_type_btn
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.tencent_sel, 0, 0);
							} else {
								share_type_btn
										.setCompoundDrawablesWithIntrinsicBounds(
												0, R.drawable.tencent_nor, 0, 0);
							}
						}
					});
				}
			});
		} else {
			share_type_btn.setChecked(false);
			share_type_btn.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.tencent_nor, 0, 0);
		}
	}
	
	public static Handler getHandler() {
		return mHandler;
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both Weibo utilities receive their authorization results here; their own code handles
		// the result.
		if (requestCode == 32973) {
			sinaWeiboUtil.authCallBack(requestCode, resultCode, data);
		}else if(requestCode == 1){
			tencentWeiboUtil.webAuthOnResult();
		}else if(requestCode == 563127 && resultCode == 563127){	
			//插入后台数据库和积分计算
			if(WXEntryActivity.result == 0){
				service(true);
			}else{
				// Resets the shared static result after a failed WeChat share.
				WXEntryActivity.result = -1;
				service(false);
			}
		}
	}
	
	private void setListener() {
		share_type_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A CheckBox changes its checked state before onClick runs, so a tap that checks
				// the box reloads with checked=true and starts authorization, and a tap that
				// unchecks it resets the icon.
				share_load(share_type_btn.isChecked());
			}
		});

		release.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (share_type_btn.isChecked()) {
					if (isNetworkAvailable()) {
						send();
					} else {
						toast("网络不给力");
					}
				} else {
					toast("你还没有选择分享平台!");
				}
			}
		});
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		switch (btnID) {
		case 0:
			finish();
			break;
		}
	}

	/**
	 * Empty callback base; initSina and initTencent override only init(isValid) to reflect
	 * authorization in the toggle.
	 */
	public class WeiboListener {
		public void init(boolean isValid) {

		}

		public void onResult() {

		}
	}

	class send extends AsyncTask<String, String, Sign> {
		@Override
		protected Sign doInBackground(String... arg0) {
			ShareService service = ShareService.getService();
			// Reads the stored user's u_id on the background thread and sends it with the
			// platform's ecode to record the share.
			return service.share(new SPUserService(getApplicationContext()).query().getU_id(), shar_type.ecode);
		}
		@Override
		protected void onPostExecute(Sign result) {
			pgd.hide();
			StringBuffer message = new StringBuffer();
			Intent intent = getIntent();

			// When the call returns nothing, the toast gets the still-empty buffer and the
			// activity closes with no result set.
			if (result == null) {
				customToast(message.toString());
			} else if (result.isState()) {
				message.append("恭喜你分享成功");
				// With partake_score 5 the message becomes "恭喜你分享成功，获得5积分哦~"; with 0 it ends with
				// "。" and the score extra is not added.
				if (result.getPartake_score() > 0) {
					intent.putExtra("partake_score", result.getPartake_score());
					message.append("，获得").append(result.getPartake_score()).append("积分哦~");
				} else {
					message.append("。");
				}
				customToast(message.toString());
				intent.putExtra("toast", message.toString());
				intent.putExtra("u_total_score", result.getU_total_score());
				// The extras go onto this activity's own launching intent, and that intent is
				// returned with result code 99.
				setResult(99, intent);
			} else {
				customToast(result.getInfo());
			}
			finish();
		}
	}
}
