/*
 * Shows a bound payee unit's name, ID type and number, and a QR code that encodes them as a vCard.
 * An empty "v_id" extra means every detail arrives in intent extras and is drawn at once. Any
 * other value starts a worker thread that replaces uc with the UVcardService lookup. The thread
 * then posts the state to mHandler, which fills the same views. Leaving a screen built from extras
 * reopens BusinessActivity.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.common.QRCode;
import com.solreto.invoicecheck.model.UVcard;
import com.solreto.invoicecheck.service.UVcardService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * @ClassName: ShowBusinessActivity
 * @Description: 用于展示绑定商户
 */
@SuppressLint("HandlerLeak")
public class ShowBusinessActivity extends BaseActivity {
	/**
	 * Used only for the QR size, which is half the screen width.
	 */
	Display display; // 屏幕大小
	private Thread mThread; // 线程
	private ImageView qr; // 二维码
	private TextView name, typeNo; // 单位名，单位类型
	private UVcard uc; // 绑定商户
	private ProgressDialogUtil pgd; // 进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_showbusiness);
		setTitle("付款单位详情");
		setTitleBar(R.drawable.top_fh_selector, "", 0, "");
		init();
	}
	
	/**
	 * @Description: 初始化
	 */
	public void init() {
		uc = new UVcard();
		Intent intent = getIntent();
		
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();
		
		pgd = new ProgressDialogUtil(this, "正在加载数据......");
		qr = (ImageView) findViewById(R.id.business_qr);
		name = (TextView) findViewById(R.id.name);
		typeNo = (TextView) findViewById(R.id.typeNo);
		uc.setV_id(intent.getStringExtra("v_id"));
		
		// An empty v_id selects the local, extras-only path, and the same check decides the back
		// navigation.
		if (uc.getV_id().equals("")) {
			String type = intent.getStringExtra("v_type");
			uc.setV_code(intent.getStringExtra("v_code"));
			
			name.setText(intent.getStringExtra("v_name"));
			// Type codes 1, 2 and 3 select the ID card, organization code or taxpayer number
			// label; other codes leave typeNo unchanged.
			if (type.equals("1")) {
				typeNo.setText("身份证:" + uc.getV_code());
			} else if (type.equals("2")) {
				typeNo.setText("组织机构代码:" + uc.getV_code());
			} else if (type.equals("3")) {
				typeNo.setText("纳税人识别号:" + uc.getV_code());
			}
			// The vCard's N, CLASS and UID fields carry the name, type code and number, separated
			// by CRLF.
			StringBuffer vcard = new StringBuffer("BEGIN:VCARD\r\nVERSION:4.0\r\nN:");
			vcard.append(intent.getStringExtra("v_name")).append("\r\nCLASS:")
					.append(type).append("\r\nUID:").append(uc.getV_code()).append("\r\nEND:VCARD");
			// On a 1080-pixel-wide screen the QR bitmap is 540 by 540.
			qr.setImageBitmap(QRCode.createImage(vcard.toString(),
					display.getWidth() / 2, display.getWidth() / 2));
		} else {
			if (isNetworkAvailable()) {
				pgd.show();
				// The lookup runs off the UI thread, and its result reaches the views only through
				// mHandler.
				mThread = new Thread(runnable);
				mThread.start();
			}else{
				toast("网络不给力");
			}
		}
	}

	/**
	 * @Description: 设置titleBar事件
	 */
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		switch (btnID) {
		case 0:
			finish();
			// Returning to BusinessActivity happens only for screens built from extras.
			if (uc.getV_id().equals("")) {
				startActivity(new Intent(this, BusinessActivity.class));
			}
			break;
		}
	}

	/**
	 * @Description: 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (uc.getV_id().equals("")) {
				startActivity(new Intent(this, BusinessActivity.class));
			}
		}

		// The back key also reaches the default handling after finish().
		return super.onKeyDown(keyCode, event);

	}
	
	/**
	 * @Description: UI处理Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pgd.hide();
			// msg.what carries uc.getState() from the worker, so any positive state means the
			// lookup succeeded and uc holds the returned card.
			if (msg.what > 0) {
				name.setText(uc.getV_name());
				switch (uc.getV_type()) {
				case 1:
					typeNo.setText("身份证:" + uc.getV_code());
					break;
				case 2:
					typeNo.setText("组织机构代码:" + uc.getV_code());
					break;
				case 3:
					typeNo.setText("纳税人识别号:" + uc.getV_code());
					break;
				}
				StringBuffer vcard = new StringBuffer("BEGIN:VCARD\r\nVERSION:4.0\r\nN:");
				vcard.append(uc.getV_name()).append("\r\nCLASS:")
						.append(uc.getV_type()).append("\r\nUID:").append(uc.getV_code()).append("\r\nEND:VCARD");
				qr.setImageBitmap(QRCode.createImage(vcard.toString(),
						display.getWidth() / 2, display.getWidth() / 2));
			} else {
				Toast.makeText(ShowBusinessActivity.this, "查询失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * @Description: 子线程
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UVcardService service = UVcardService.getService();
			// Replaces the whole uc object, so the handler reads every displayed field from the
			// service result.
			uc = service.query(uc.getV_id());
			mHandler.obtainMessage(uc.getState()).sendToTarget();
		}
	};
}
