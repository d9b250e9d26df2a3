/*
 * Loads one feedback entry by id and shows it. onCreate builds an empty UOpinion holding only the
 * oid extra, shows a progress dialog and starts a thread. The thread replaces uopinion with the
 * service's query result and posts its state code to mHandler. The handler shows the content and
 * time, then either the reply rendered from HTML or, if the status is not the processed code, a
 * red centred waiting notice.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.UOpinion;
import com.solreto.invoicecheck.service.UOpinionService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

@SuppressLint("HandlerLeak")
public class UOpinionInfoActivity extends BaseActivity {
	/**
	 * Holds only the id before the query and the full service result afterwards; on failure its
	 * info text is shown.
	 */
	private UOpinion uopinion;
	private TextView title, time, content;
	private Thread mThread;
	private ProgressDialogUtil pgd;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pgd.hide();
			// A positive state code means the query succeeded.
			if (msg.what > 0) {
				title.setText(uopinion.getO_content());
				time.setText(uopinion.getO_create_time());
				// With the constant's code on the left, a null status falls to the waiting branch.
				if (InterFace.UopinionState.PROCESSED.ecode.equals(uopinion
						.getO_status())) {
					// 已回复
					content.setText(Html.fromHtml(uopinion.getO_reply()));
				} else {
					content.setGravity(Gravity.CENTER);
					content.setText("等待回复");
					content.setTextColor(Color.RED);
				}
			} else {
				toast(uopinion.getInfo());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_uopinioninfo);
		setTitleBar("反馈意见详情", R.drawable.top_fh_selector, "", 0, "");
		// init must run first: pgd is shown next and the thread reads the id that init stores.
		init();
		pgd.show();
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	private void init(){
		uopinion = new UOpinion();
		pgd = new ProgressDialogUtil(UOpinionInfoActivity.this, "正在加载......");
		title = (TextView) findViewById(R.id.unotice_title);
		time = (TextView) findViewById(R.id.unotice_titme);
		content = (TextView) findViewById(R.id.unotice_content);
		// Null if the launching intent has no oid extra.
		uopinion.setO_id(getIntent().getStringExtra("oid"));
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if(btnID==0){
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	Runnable runnable = new Runnable() {
		public void run() {
			UOpinionService service = new UOpinionService();
			// The returned object replaces uopinion and its state code is read at once.
			uopinion = service.query(uopinion.getO_id());
			mHandler.obtainMessage(uopinion.getState().intValue())
					.sendToTarget();
		}
	};

}
