/*
 * Shows one platform notice, whose id comes from the nid extra. onCreate must call init before
 * starting the thread, because runnable reads the id from the unotice that init creates. The
 * thread then replaces unotice with UNoticeService's result and posts its state. On success
 * mHandler shows the title, time and HTML content; on failure it shows the result's info text.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solreto.invoicecheck.model.UNotice;
import com.solreto.invoicecheck.service.UNoticeService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 公告具体操作
 */
@SuppressLint("HandlerLeak")
public class UNoticeInfoActivity extends BaseActivity {
	
	private ProgressDialogUtil pgd;
	private TextView title,time,content;
	private Thread mThread;
	private UNotice unotice;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_unoticeinfo);
		setTitleBar("动态详情", R.drawable.top_fh_selector, "", 0, "");
		init();
		//加载进度框
		pgd.show();
		mThread = new Thread(runnable);
		mThread.start();
	}

	@SuppressWarnings("deprecation")
	private void init(){
		unotice = new UNotice();//公告实体
		pgd = new ProgressDialogUtil(this, "正在加载......");//提示框
		title = (TextView) findViewById(R.id.unotice_title);//获取页面组件
		time = (TextView) findViewById(R.id.unotice_titme);
		content = (TextView) findViewById(R.id.unotice_content);	
		// Only the id is set here; the rest of the notice comes from the query.
		unotice.setN_id(getIntent().getStringExtra("nid"));
	}
	
	/**
	 * 加载内容数据
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {	
			pgd.hide();
			//如果msg.what > 0的话表示加载数据成功
			if (msg.what > 0) {
				// The main view is shown only after a successful load.
				findViewById(R.id.main).setVisibility(View.VISIBLE);
				//给各个组件赋值
				title.setText(unotice.getN_title());
				time.setText(unotice.getN_create_time());
				//fromHtml解析内容中的HTML标签
				content.setText(Html.fromHtml(unotice.getN_content()));
			} else {
				toast(unotice.getInfo());
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UNoticeService service=UNoticeService.getService();//服务类
			// unotice is replaced before posting, so mHandler reads the returned notice, including
			// its state and info.
			unotice = service.query(unotice.getN_id());
			//发送信号
			mHandler.obtainMessage(unotice.getState()).sendToTarget();
		}
	};
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}
	
	/**
	 * 监听返回按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
