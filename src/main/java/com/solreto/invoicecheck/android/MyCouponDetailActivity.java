/*
 * Shows one coupon and lets the user redeem it. onCreate stores the "id" extra in uCouponDetail
 * and, when online, runs runnable on a new thread. That thread queries MyCouponService and posts
 * the state as message.what to mHandler, which fills the views and QR code on the main thread.
 * Confirm opens a dialog whose confirm button runs runnable2, which redeems the coupon and posts
 * to mHandler2. On success mHandler2 updates the hint, hides the button and calls
 * MyCouponListActivity's callback. The worker threads write uCouponDetail and useCouponDetail, and
 * the handlers read them only after the message arrives.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.common.QRCode;
import com.solreto.invoicecheck.model.UCouponDetail;
import com.solreto.invoicecheck.model.UseCouponDetail;
import com.solreto.invoicecheck.service.MyCouponService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class MyCouponDetailActivity extends BaseActivity {
	private TextView 
	c_name,
	b_name,
	time,
	c_degree,
	c_score,
	ct_name,
	hint,
	c_detail;
	private ProgressDialogUtil pgd;
	private UCouponDetail uCouponDetail;
	private UseCouponDetail useCouponDetail;
	private Button confirm_btn,share_btn;
	private ImageView mycoupon_sdcode;
	private DisplayMetrics dm;
	private Resources resources;
	private ICallBack event;

	private Thread mThread,mThread2;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			pgd.hide();
			if(msg.what>0){
				c_name.setText(uCouponDetail.getC_name());
				b_name.setText(uCouponDetail.getS_name());
				time.setText(new StringBuilder(String.valueOf(uCouponDetail.getC_begin_time()))
				.append("至").append(uCouponDetail.getC_end_time()).toString());
				c_degree.setText(uCouponDetail.getC_degree());
				c_score.setText(String.valueOf(uCouponDetail.getC_score()));
				ct_name.setText(uCouponDetail.getCt_name());
				// Concatenating the Spanned from Html.fromHtml into a String keeps only its text
				// and drops any styling.
				c_detail.setText("备注 :"+Html.fromHtml(uCouponDetail.getC_detail()));
				// The QR code encodes rur_id in a square half the screen width, so a
				// 1080-pixel-wide display gives 540x540.
				mycoupon_sdcode.setImageBitmap(QRCode.createImage(uCouponDetail.getRur_id(),
						dm.widthPixels/2,dm.widthPixels/2));
			}else{
				toast(uCouponDetail.getInfo());
			}
			return;
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler(){
		public void handleMessage(Message msg) {
			pgd.hide();
			if(msg.what>0){
				customToast("使用成功!");
				hint.setText("使用成功!");
				confirm_btn.setVisibility(View.GONE);
				// event was read from MyCouponListActivity's static callback in init. A null
				// callback at that moment would make this call fail.
				event.onSuccess();
			}else{//自定义异常
				// Codes -4, -15, -17 and -18 hide the confirm button. -1 and 0 only set the hint
				// and leave the button visible for another attempt. Any other code toasts the
				// server's info.
				switch (useCouponDetail.getReturn_state()) {
				case -1:hint.setText("处理异常!");
				break;
				case -4:hint.setText("用户登录过期!");
				confirm_btn.setVisibility(View.GONE);
				break;
				case -15:hint.setText("该优惠卷已过期!");
				confirm_btn.setVisibility(View.GONE);
				break;
				case -17:hint.setText("该优惠卷已使用过!");
				confirm_btn.setVisibility(View.GONE);
				break;
				case -18:hint.setText("该优惠卷不存在!");
				confirm_btn.setVisibility(View.GONE);
				break;					
				case  0:hint.setText("处理失败!");
				break;
				default:toast(useCouponDetail.getInfo());
				break;
				}
			}
			return;
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MyCouponService service=new MyCouponService();
			// The service result replaces the placeholder that held only rur_id. Later redemption
			// reads rur_id from this returned object.
			uCouponDetail=service.queryMyCouponDetails(uCouponDetail.getRur_id());
			// The service state becomes message.what, so the handler's what>0 test is the server's
			// success flag.
			mHandler.obtainMessage(uCouponDetail.getState()).sendToTarget();
		}
	};
	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			MyCouponService service=new MyCouponService();
			useCouponDetail=service.useMyCouponDetails(uCouponDetail.getRur_id());
			mHandler2.obtainMessage(useCouponDetail.getState()).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_mycoupon_detail);
		setTitle("优惠券详情");
		setTitleBar(R.drawable.top_fh_selector, "", 0,"");
		init();
		if(isNetworkAvailable()){
			// The dialog shown here is hidden by mHandler. Offline, no thread starts and the views
			// stay empty.
			pgd.show();
			mThread = new Thread(runnable);
			mThread.start();
		}else{
			toast("网络不给力");
		} 
	}

	private void init(){
		uCouponDetail=new UCouponDetail();
		pgd=new ProgressDialogUtil(this,"正在加载......");
		c_name=(TextView) findViewById(R.id.mycoupon_name);
		b_name=(TextView) findViewById(R.id.mycoupon_storeName);
		time=(TextView) findViewById(R.id.mycoupon_time);
		c_degree=(TextView) findViewById(R.id.mycoupon_degree);
		c_score=(TextView) findViewById(R.id.mycoupon_score);
		ct_name=(TextView) findViewById(R.id.mycoupon_type);
		c_detail=(TextView) findViewById(R.id.mycoupon_detail);
		mycoupon_sdcode=(ImageView) findViewById(R.id.mycoupon_sdcode);
		uCouponDetail.setRur_id(getIntent().getStringExtra("id"));
		dm = new DisplayMetrics();
		// The screen metrics are filled here because mHandler sizes the QR image from their width.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		resources=getResources();
		confirm_btn=(Button) findViewById(R.id.confirm_btn);
		hint=(TextView) findViewById(R.id.confirm_detail_hint);
		// The callback is captured once here. A value set on MyCouponListActivity later is not
		// seen by this screen.
		event=MyCouponListActivity.callback;
		share_btn=(Button)findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunalView.share(MyCouponDetailActivity.this,"”金税通网络发票查验”君为你辨别发票真伪，为你跪献免费打折券，轻戳一下，获得超多折扣：网址【http://www.invoice-app.example/app/index.html】");
			}
		});
	}
	public void Confirm(View v){
		String msg="您确认立即使用此优惠券吗？";
		String btnMsg="立即使用";
		showAlertDialog(msg,btnMsg);
	}
	private void showAlertDialog(String msg,String btnMsg){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog can't be dismissed by touching outside it, so only its two buttons close it.
		dlg.setCanceledOnTouchOutside(false);
		exit(dlg, Html.fromHtml(msg).toString(), resources.getString(R.string.cancel),
				btnMsg, new OnClickListener(){
					public void onClick(View v) {
						dlg.cancel();
					}
				}, new OnClickListener(){
					public void onClick(View v) {
						// When offline, the dialog stays open and only a toast is shown, so the
						// user can retry from the same dialog.
						if(isNetworkAvailable()){
							dlg.cancel();
							pgd.show();
							mThread2 = new Thread(runnable2);
							mThread2.start();
						}else{
							toast("网络不给力");
						}
					}
				}, false);
	}
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		switch (btnID) {
		case 0:
			finish();
			break;
		default:break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish is called and the key still goes to super, so the default back handling also
		// runs.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	//回调接口
	public interface ICallBack{
		void onSuccess();
	}
}
