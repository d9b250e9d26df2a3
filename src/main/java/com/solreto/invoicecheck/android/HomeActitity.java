/*
 * Home screen with a banner carousel, a notice popup and a grid of menu tiles that open scanning,
 * manual checking, a store list and several web pages. onCreate starts three background tasks.
 * login signs in again with saved credentials when a user is stored, banner_load fills the
 * carousel, and notice_load fetches a notice and hides the progress dialog shown at start. Tiles
 * get press feedback from onTouch and navigation from onClick. Several entries check islogin()
 * first and offer a login screen instead, tagging the Intent with a login_check value.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iteam.android.utils.ImageLoad;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.model.UNotice;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.CouponService;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UNoticeService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.view.CircleFlowIndicator;
import com.solreto.invoicecheck.view.ViewFlow;

import java.util.List;

public class HomeActitity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener {
	private ProgressDialogUtil pgd;
	private ViewFlow viewFlow;
	private LayoutInflater mInflater;
	FrameLayout fl;
	SPUserService us;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_home);
		setTitleBar(R.drawable.top_right_selector,getResources().getString(R.string.sign), R.drawable.top_right_selector,isUserName());
		fl = (FrameLayout) findViewById(R.id.framelayout);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		setTitle("金税通");
		pgd = new ProgressDialogUtil(HomeActitity.this, "正在加载......");
		setLinert();
		us = new SPUserService(HomeActitity.this);
		// The progress dialog is shown only when online, and notice_load hides it when it
		// finishes; banner_load and notice_load are started in either case.
		if (isNetworkAvailable()){
			pgd.show();
			if (us.isUserExist()) {
				new login().execute();
			}
		}else{
			toast("网络不给力");
		}
		new banner_load().execute();
		new notice_load().execute();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so the right title button picks up
		// isUserName() again after returning from another screen such as login.
		setTitleBar(0,"",R.drawable.top_right_selector,isUserName());
	}
	
	private void notice(String title, String data, String content) {
		final AlertDialog dlg = new AlertDialog.Builder(HomeActitity.this).create();
		// show() comes first because AlertDialog installs its own layout when it is first shown,
		// which would replace a content view set earlier.
		dlg.show();
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_notice_toast);
		Button close = (Button) window.findViewById(R.id.sign_close);
		((TextView) window.findViewById(R.id.news_title)).setText(title);
		((TextView) window.findViewById(R.id.news_data)).setText(data);
		((TextView) window.findViewById(R.id.news_content)).setText(Html
				.fromHtml(content));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clearing the flag makes notice_load skip the query afterwards, since it only
				// fetches while Notice_isShow() is true.
				new SPUserService(HomeActitity.this).setNotice_isShow(false);
				dlg.cancel();
			}
		});

	}
	
	private void setLinert() {
		LinearLayout menu = (LinearLayout) findViewById(R.id.menu);
		// Only even-indexed children of the menu are tile rows. In each row the children at index
		// 0 and 2 are the two tiles, and both get this activity as touch and click listener.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (i % 2 == 0) {
				final LinearLayout child = (LinearLayout) menu.getChildAt(i);
				LinearLayout child1 = (LinearLayout) child.getChildAt(0);
				LinearLayout child2 = (LinearLayout) child.getChildAt(2);
				child1.setOnTouchListener(this);
				child1.setOnClickListener(this);
				child2.setOnTouchListener(this);
				child2.setOnClickListener(this);
			}
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays 0 for an unknown id, which clears the icon to the left of the top text.
		int bounds=0;
		TextView top = (TextView) ((ViewGroup) v).getChildAt(0);
		TextView bottom = (TextView) ((ViewGroup) v).getChildAt(1);
		// A press shows the selected icon with white text. A release, or a move that leaves the
		// tile's bounds, restores the normal icon with black and gray text.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.check:
				bounds=R.drawable.check_sel;
				break;
			case R.id.input_check:
				bounds=R.drawable.input_check_sel;
				break;
			case R.id.intergral_mall:
				bounds=R.drawable.intergral_mall_sel;
				break;
			case R.id.integral_lottery:
				bounds=R.drawable.integral_lottery_sel;
				break;
			case R.id.network_invoice:
				bounds=R.drawable.network_invoice_sel;
				break;
			case R.id.faq:
				bounds=R.drawable.faq_sel;
				break;
			default:
				break;
			}
			top.setTextColor(Color.WHITE);
			bottom.setTextColor(Color.WHITE);
			top.setCompoundDrawablesWithIntrinsicBounds(bounds, 0, 0, 0);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_UP) {

			// Touch coordinates are relative to the tile, so x below 0 or above getWidth() means
			// the finger has slid off it.
			if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getX() < 0
					|| event.getY() < 0
					|| event.getX() > v.getWidth()
					|| event.getY() > v.getHeight()) {
				switch (v.getId()) {
				case R.id.check:
					bounds=R.drawable.check_nor;
					break;
				case R.id.input_check:
					bounds=R.drawable.input_check_nor;
					break;
				case R.id.intergral_mall:
					bounds=R.drawable.intergral_mall_nor;
					break;
				case R.id.integral_lottery:
					bounds=R.drawable.integral_lottery_nor;
					break;
				case R.id.network_invoice:
					bounds=R.drawable.network_invoice_nor;
					break;
				case R.id.faq:
					bounds=R.drawable.faq_nor;
					break;
				default:
					break;
				}
				top.setTextColor(Color.BLACK);
				bottom.setTextColor(Color.GRAY);
				top.setCompoundDrawablesWithIntrinsicBounds(bounds, 0, 0, 0);
			}
		}
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if(!isNetworkAvailable()){
			toast("网络不给力");
		}else{
			switch (v.getId()) {
			case R.id.check:
				// Without camera autofocus the user is warned and must confirm before scanning.
				// With autofocus, scanning opens at once for logged-in users, and others get the
				// prompt from show().
				boolean hasAutofocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
				if(hasAutofocus){
					if (islogin()) {
						startActivity(new Intent(HomeActitity.this,CaptureActivity.class));
					} else {
						show();
					}
				}else{
					final AlertDialog dlg = new AlertDialog.Builder(this).create();
					// The two listeners are passed in the same order as the two button labels
					// before them.
					exit(dlg,"你的相机不支持自动对焦，可能会影响扫描，是否继续？","取消", "继续",new View.OnClickListener() {
						@Override
						public void onClick(View v) {dlg.cancel();}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
							if (islogin()) {
								startActivity(new Intent(HomeActitity.this,CaptureActivity.class));
							} else {
								show();
							}
						}
					}, false);
				}
				break;
			case R.id.input_check:
				if (islogin()) {
					startActivity(new Intent(HomeActitity.this,CheckActivity.class));
				} else {
					// Logged-out users may still check without logging in, or go to LoginActivity
					// with login_check 8; each login entry point here passes its own value (5, 8
					// or 9).
					final AlertDialog dlg = new AlertDialog.Builder(this).create();
					exit(dlg,"登录用户扫描可以获得抽奖机会!","放弃抽奖", "登\t\t录",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
							startActivity(new Intent(HomeActitity.this,CheckActivity.class));
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.cancel();
							startActivity(new Intent(HomeActitity.this,LoginActivity.class).putExtra("login_check", 8));
						}
					}, false);
				}
				break;
			case R.id.intergral_mall:
				startActivity(new Intent(HomeActitity.this,StoreListActivity.class));
				break;
			case R.id.integral_lottery:
				Intent intent = new Intent(HomeActitity.this,MoreOperateActivity.class);
				// Web pages are opened as CommonStatic.url plus a path; the electronic invoice
				// page also appends the user's u_id after "interface/MyElectronInvoice/list/".
				intent.putExtra("url", new StringBuffer(CommonStatic.url).append("interface/lottery/index").toString());
				startActivity(intent);
				break;
			case R.id.network_invoice:
				if (islogin()) {
					Intent intent1 = new Intent(HomeActitity.this,MoreOperateActivity.class);
					intent1.putExtra("url",new StringBuffer(CommonStatic.url).append("interface/MyElectronInvoice/list/").append(getUUser().getU_id()).toString());
					startActivity(intent1);
				} else {
					toast("您还没有登录，请先登录");
				}
				break;
			case R.id.faq:
				Intent intent2 = new Intent(HomeActitity.this,MoreOperateActivity.class);
				intent2.putExtra("url",new StringBuffer(CommonStatic.url).append("interface/html/commonQuestion.html").toString());
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// Button 1 opens login when logged out and otherwise calls logoutToast. Button 0 opens
		// SignActivity for logged-in users and a login prompt for others.
		if(btnID==1){
			if(!islogin()){
				startActivity(new Intent(this,LoginActivity.class));
			}else{
				logoutToast();
			}
		}else if(btnID==0){
			if(!islogin()){
				final AlertDialog dlg = new AlertDialog.Builder(this).create();
				exit(dlg,"你还没有登录，请先登录！","取消", "登录",new View.OnClickListener() {
					@Override
					public void onClick(View v) {dlg.cancel();}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						startActivity(new Intent(HomeActitity.this,LoginActivity.class).putExtra("login_check", 9));
					}
				}, false);
			}else{
				Intent intent = new Intent(HomeActitity.this,SignActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Prompt offering to scan without logging in, or to log in with login_check 5.
	 */
	private void show(){
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		exit(dlg,"登录用户扫描可以获得抽奖机会!","放弃抽奖", "登\t\t录",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				startActivity(new Intent(HomeActitity.this,CaptureActivity.class));
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
				startActivity(new Intent(HomeActitity.this,LoginActivity.class).putExtra("login_check", 5));
			}
		}, false);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			logoutSystemToast();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	public class banner_load extends AsyncTask<String, String, List<Bitmap>> {
		
		@Override
		protected List<Bitmap> doInBackground(String... params) {
			// Bitmaps cached in CommonStatic are reused, so the advertisement images are
			// downloaded only when no cache exists and the device is online.
			List<Bitmap> list = CommonStatic.getBitMap();
			if (list != null) {
				list = CommonStatic.getBitMap();
			} else if (isNetworkAvailable()) {
				if (list == null
						|| list.size() == 0) {
					CouponService service = new CouponService();
					List<String> result = service.queryAdvertisementList();
					// Fetched bitmaps are stored in the cache and then read back. When the
					// returned list is null or empty, list is still null here and the task returns
					// null.
					if (result != null && result.size() > 0) {
						ImageLoad imaload = new ImageLoad(HomeActitity.this);
						List<Bitmap> l = imaload.getBitmap(result, 200);
						CommonStatic.setBitMap(l);
						list = CommonStatic.getBitMap();
					}
				}
			} else {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Bitmap> result) {
			// A null or empty result falls back to the three bundled banner drawables.
			if (result != null && result.size() > 0) {
				viewFlow.setAdapter(HomeActitity.this, result);
				viewFlow.setmSideBuffer(result.size());
				// The first selection is the image count times 1000, for example 3000 for three
				// images, which is a multiple of the count far from position 0.
				viewFlow.setSelection(result.size() * 1000);
			} else {
				int[] ids = { R.drawable.banner1, R.drawable.banner2,
						R.drawable.banner3 };
				viewFlow.setAdapter(HomeActitity.this, ids);
				viewFlow.setmSideBuffer(ids.length);
				viewFlow.setSelection(ids.length * 1000);
			}
			viewFlow.startAutoFlowTimer();
			// The round indicator layout is inflated, added to the frame at the bottom right, and
			// tied to viewFlow so it tracks the banner on show.
			View convertView = mInflater.inflate(R.layout.flow_round, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			fl.addView(convertView, params);
			CircleFlowIndicator indic = (CircleFlowIndicator) convertView
					.findViewById(R.id.viewflowindic);
			viewFlow.setFlowIndicator(indic);
		}
	}
	
	class login extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// A re-login is tried only when a mobile number is stored and us.isUser() is false;
			// success saves the returned user and failure calls us.logout().
			UUser u = us.query();
			if (StringUtil.hasText(u.getU_mobile_no())
					&& !us.isUser()) {
				UUser user = us
						.login(u.getU_mobile_no(), u.getU_pwd());
				if (user.isState()) {
					us.save(user);
				} else {
					us.logout();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !us.isUser()) {
				toast("登录失败,请重新登录！");
			} else {
				// Refreshes the right title button text with isUserName() after the login attempt.
				bl.getRightButton().setText(isUserName());
			}
		}
	}

	class notice_load extends AsyncTask<String, String, UNotice> {
		@Override
		protected UNotice doInBackground(String... params) {
			UNotice notice = null;
			// No query is made when the notice was dismissed earlier or the device is offline; the
			// result is then null and no dialog shows.
			if (us.Notice_isShow()&&isNetworkAvailable()) {
				UNoticeService service = UNoticeService.getService();
				notice = service.query(null);
			}
			return notice;
		}

		@Override
		protected void onPostExecute(UNotice result) {
			// Hides the progress dialog from onCreate whatever the result.
			pgd.hide();
			// The popup appears only for a successful reply with non-empty content.
			if (result != null && result.isState()
					&& StringUtil.hasText(result.getN_content())) {
				notice(result.getN_title(), result.getN_create_time(),
						result.getN_content());
			}
		}
	}
}
