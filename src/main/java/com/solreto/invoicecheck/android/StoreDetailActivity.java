/*
 * Shows one coupon, whose id comes from the intent extra "id", and lets a logged-in user redeem 1
 * to 10 of it for points. onCreate shows the progress dialog and starts a thread running runnable,
 * which loads the coupon through StoreService.queryGoods and posts its state to mHandler. mHandler
 * fills the views on the UI thread. The redeem button works out the cost as score × amount and
 * asks for confirmation, then runs runnable2 on a second thread. runnable2 calls receiveGoods and
 * posts the state to mHandler2, which on success reloads the details and offers "my coupons" or
 * sharing. uGoods, r and count are shared between the UI thread and these worker threads. Leaving
 * the screen returns r's state as the result, or -1.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.UGoods;
import com.solreto.invoicecheck.service.StoreService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 优惠券详细窗口
 */
public class StoreDetailActivity extends BaseActivity {

	private Thread mThread;
	private Thread mThread2;
	/**
	 * Starts as a placeholder that holds only the coupon id. Each query replaces it with the
	 * returned object, which the next query reads the id from.
	 */
	private UGoods uGoods;
	/**
	 * Stays null until a redemption answer arrives; the back handlers use that to choose result
	 * -1.
	 */
	private com.solreto.invoicecheck.model.Result r;
	private Resources resources;
	private ProgressDialogUtil pgd;
	private TextView c_id;
	private TextView c_name;
	private TextView b_name;
	private TextView time;
	private TextView c_degree;
	private TextView c_score;
	private TextView c_circulation;
	private TextView c_detail;
	private TextView store_detail_amount;
	/**
	 * The points cost worked out when the redemption is confirmed; it is shown in the success
	 * message and set back to 0 by either success-dialog button.
	 */
	private int count = 0;
	private ImageView store_detail_add;
	private ImageView store_detail_reduce;
	
	private Button share_btn;
	private Button store_detail_button;//立即兑换按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_store_detail);
		setTitle("优惠券详情");
		setTitleBar(R.drawable.top_fh_selector,"",0,"");
		init();
		pgd.show();//弹出进度条
		//查询优惠券详情
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread even though worker threads post to it.
	 */
	private Handler mHandler = new Handler() { 
        public void handleMessage(Message msg) {
        	pgd.hide();//关闭进度对话框
        	// msg.what carries the state returned by queryGoods; a positive value counts as
        	// success, and zero or below shows the info text.
        	if(msg.what>0){
        		c_id.setText(uGoods.getC_id());
        		c_name.setText(uGoods.getC_name());
        		b_name.setText(uGoods.getB_name());
        		time.setText(new StringBuilder().append(uGoods.getC_begin_time()).append("至")
        				.append(uGoods.getC_end_time()).toString());
        		c_degree.setText(uGoods.getC_degree());
        		c_score.setText(new StringBuilder().append(uGoods.getC_score()).toString());
        		// A circulation of exactly 999999999 is shown as "不限量"; any other value is shown
        		// as its number.
        		c_circulation.setText(uGoods.getC_circulation()==999999999? "不限量" : new StringBuilder().append(uGoods.getC_circulation()).toString());
        		// The detail text is HTML and is rendered with Html.fromHtml.
        		c_detail.setText(Html.fromHtml(uGoods.getC_detail()));
        	}else{
        		toast(uGoods.getInfo());
        	}
        }
    };
    
    private Handler mHandler2 = new Handler() { 
        public void handleMessage(Message msg) {
        	if(msg.what==InterFace.Result.SUCCESS.ecode){//兑换成功
        		// On success the details are reloaded; the progress dialog stays up until mHandler
        		// hides it after that query, which is why this branch does not hide it.
        		mThread = new Thread(runnable);
    			mThread.start();
    			
    			final AlertDialog dlg = new AlertDialog.Builder(StoreDetailActivity.this).create();
            	dlg.setCanceledOnTouchOutside(false);//设置此弹窗点击外部时不关闭
        		exit(dlg,
        				Html.fromHtml("兑换成功。扣取"+count+"积分,详情请见我的优惠券！").toString(),
        				"我的优惠券","确定并分享",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								count =0;
					    		dlg.cancel();//关闭对话框
					    		Intent intent = new Intent(StoreDetailActivity.this,MyCouponListActivity.class);
					        	startActivity(intent);
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();//关闭对话框
								count =0;
						      	CommunalView.share(StoreDetailActivity.this,
										"”金税通网络发票查验”君为你辨别发票真伪，为你跪献免费打折券，轻戳一下，获得超多折扣：网址【http://www.invoice-app.example/app/index.html】");
							}
						},true);
        	}else{//其他错误
        		// The failure path must hide the dialog itself because no reload follows.
        		pgd.hide();//关闭进度对话框
        		customToast(r.getInfo(), false);//弹出错误信息
        	}
        }
    };
    
    /**
	 * 查询优惠券详情的任务
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			StoreService service = new StoreService();
			// Reads the id from the current uGoods and then overwrites the field; the handler
			// reads the new object only after the message arrives.
			uGoods = service.queryGoods(uGoods.getC_id());//查询优惠券详情
			// obtainMessage(state) puts the state in msg.what.
			mHandler.obtainMessage(uGoods.getState()).sendToTarget();
		}
	};
	
	Runnable runnable2 = new Runnable() {
		public void run() {
			StoreService service = new StoreService();
			//程序执行到这的时候，已经是登录状态了，直接调取getUUser()方法即可
			r = service.receiveGoods(getUUser().getU_id(),uGoods.getC_id(),store_detail_amount.getText().toString());
			mHandler2.obtainMessage(r.getState()).sendToTarget();
		}
	};
	
	private void init(){
		share_btn = (Button)findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		      	CommunalView.share(StoreDetailActivity.this,
						"”金税通网络发票查验”君为你辨别发票真伪，为你跪献免费打折券，轻戳一下，获得超多折扣：网址【http://www.invoice-app.example/app/index.html】");
			}
		});
		store_detail_add = (ImageView)findViewById(R.id.store_detail_add);
		store_detail_reduce = (ImageView)findViewById(R.id.store_detail_reduce);
		store_detail_amount = (TextView)findViewById(R.id.store_detail_amount);
		store_detail_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(store_detail_amount.getText().toString());
				// The stepper is capped at 10: 3 becomes 4, and 10 stays 10.
				if(i+1>10){//如果大于十自动设置为10
					i=10;
				}else{
					i++;
				}
				store_detail_amount.setText(new StringBuilder().append(i).toString());//设置数值递增
			}
		});
		store_detail_reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int i = Integer.parseInt(store_detail_amount.getText().toString());
				// The floor is 1: 2 becomes 1, and 1 stays 1.
				if(i-1<1){//如果小于一自动设置为1
					i=1;
				}else{
					i--;
				}
				store_detail_amount.setText(new StringBuilder().append(i).toString());//设置数值递减
			}
		});
		resources = getResources();
		uGoods = new UGoods();
		pgd = new ProgressDialogUtil(StoreDetailActivity.this,"正在加载......");
		c_id = (TextView)findViewById(R.id.store_detail_c_id);
		c_name = (TextView)findViewById(R.id.store_detail_c_name);
		b_name = (TextView)findViewById(R.id.store_detail_b_name);
		time = (TextView)findViewById(R.id.store_detail_time);
		c_degree = (TextView)findViewById(R.id.store_detail_c_degree);
		c_score = (TextView)findViewById(R.id.store_detail_c_score);
		c_circulation = (TextView)findViewById(R.id.store_detail_c_circulation);
		c_detail = (TextView)findViewById(R.id.store_detail_c_detail);
		store_detail_button = (Button)findViewById(R.id.store_detail_button);
		// Must be set before onCreate starts the query thread, because runnable reads this id.
		uGoods.setC_id(getIntent().getStringExtra("id"));//设置优惠券id
		
		store_detail_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(islogin()){//如果是登录状态
					final AlertDialog dlg = new AlertDialog.Builder(StoreDetailActivity.this).create();
					dlg.setCanceledOnTouchOutside(false);//设置此弹窗点击外部时不关闭
					String score_s = c_score.getText().toString();
					String store_detail_amount_s = store_detail_amount.getText().toString();
					// Empty or "null" text, such as a score before the details load, counts as 0.
					// Otherwise a score of "50" and an amount of "2" give count = 100.
					if(score_s.equalsIgnoreCase("")||score_s.equalsIgnoreCase("null")){
						score_s = "0";
					}
					if(store_detail_amount_s.equalsIgnoreCase("")||store_detail_amount_s.equalsIgnoreCase("null")){
						store_detail_amount_s ="0";
					}
					int score_1 = Integer.parseInt(score_s);
					int store_detail_amount_i = Integer.parseInt(store_detail_amount_s);
					count = score_1*store_detail_amount_i;
					//确认兑换
					exit(dlg,
	    				Html.fromHtml("本次兑换将扣取"+count+"积分,您确认立即兑换此优惠券吗？").toString(),
	    				resources.getString(R.string.cancel),
	    				resources.getString(R.string.immediate_exchange),new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();//关闭对话框
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Without a network the confirm dialog stays open and only a toast
								// appears.
								if(isNetworkAvailable()){//网络可用
									dlg.cancel();//关闭对话框
									pgd.show();//弹出进度条
									mThread2 = new Thread(runnable2);
									mThread2.start();
								}else{
									toast("网络不给力");
								}
							}
						},false);
				}else{
					final AlertDialog dlg = new AlertDialog.Builder(StoreDetailActivity.this).create();
					dlg.setCanceledOnTouchOutside(false);//设置此弹窗点击外部时不关闭
					//提示登录
					exit(dlg,
	    				Html.fromHtml("您尚未登录，请登录后兑换此优惠券？").toString(),
	    				resources.getString(R.string.cancel),
	    				"登录",new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();//关闭对话框
							}
						},new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(StoreDetailActivity.this,LoginActivity.class);
								startActivity(intent);
							}
						},false);
				}
			}
		});
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// Only button 0, the left button, is handled; other ids do nothing.
		if(btnID == 0){//左侧按钮
        	if(r==null){//没有执行兑换时点返回
        		setResult(-1);
        	}else{
        		setResult(r.getState());
        	}
        	this.finish();
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result before finishing and still passes the key event on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(r==null){//没有执行兑换时点返回
        		setResult(-1);
        	}else{
        		setResult(r.getState());
        	}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
