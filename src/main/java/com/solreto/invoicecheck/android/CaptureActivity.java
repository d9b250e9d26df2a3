/*
 * Adds a torch toggle and a hint text to a ZXing-based scanner screen that stays awake. On a
 * decoded code, it sends the code text to InvoiceInfoShowActivity as a code-type invoice query and
 * then closes itself.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.common.LightControl;
import com.google.zxing.common.MResource;
import com.iteam.android.ui.ActivityUtil;
import com.solreto.invoicecheck.hand.InterFace;

/**
 * 扫描二维码的界面，带闪光灯开关
 */
public class CaptureActivity extends com.google.zxing.android.CaptureActivity {
	protected Button btn_light_control;
	/**
	 * Torch state as this screen sees it; false at start, so the first press turns the torch on.
	 */
	protected boolean isShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.hideTitleBar(CaptureActivity.this);
		ActivityUtil.setScreenVertical(CaptureActivity.this);
		super.onCreate(savedInstanceState);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setView(R.layout.activity_capture);
		btn_light_control = (Button) findViewById(R.id.btn_light_control);
		btn_light_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new LightControl is made on each press, so the on/off state is tracked only by
				// isShow.
				LightControl mLightControl = new LightControl();
				if (isShow) {
					isShow = false;
					// The drawable id is looked up by its resource name through MResource.
					btn_light_control
							.setBackgroundResource(MResource.getByIdName(
									CaptureActivity.this, "drawable",
									"torch_off"));
					mLightControl.turnOff();
				} else {
					isShow = true;
					btn_light_control
							.setBackgroundResource(MResource.getByIdName(
									CaptureActivity.this, "drawable",
									"torch_on"));
					mLightControl.turnOn();
				}

			}
		});

		// 将字符串转换成html格式
		TextView toast = (TextView) findViewById(R.id.toast);
		toast.setText(Html.fromHtml(getResources().getString(
				R.string.capture_content)));
	}

	// 扫描二维码的结果在此获得
	@Override
	protected void Result(Result result, Bitmap barcode) {
		String resultString = result.getText();
		if (result == null || resultString.equals("")) {
			Toast.makeText(CaptureActivity.this, "Scan failed!",
					Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle=new Bundle();
			// TYPE tells InvoiceInfoShowActivity to treat parameter as a scanned code rather than
			// a form.
			bundle.putString("TYPE", InterFace.INVOICE_QUERY_TYPE.CODE.ecode);
			bundle.putString("parameter", resultString);
			startActivity(new Intent(this,InvoiceInfoShowActivity.class).putExtras(bundle));
		}
		// The scanner closes after every result, whether or not the scan succeeded.
		finish();
	}

}
