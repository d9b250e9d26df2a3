/*
 * Shows the signed-in user's account summary screen: placeholder counts, a badge row and a level
 * icon. Each time the screen resumes with a network, it shows a progress dialog and runs a
 * background task that fetches a ULemiInfo from UUserService. It then fills the text views,
 * rebuilds the badge row and picks the level icon from that result. The public methods that take a
 * View each open another screen, but only when the network is available. Title bar button 1 either
 * opens login or calls logoutToast. The back key calls logoutSystemToast before the default
 * handling.
 */
package com.solreto.invoicecheck.android;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.android.donate.DonateMainActivity;
import com.solreto.invoicecheck.android.lottery.LotteryMainActivity;
import com.solreto.invoicecheck.model.ULemiInfo;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

/**
 * 乐米信息
 */
public class LemiActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Filled with placeholder text in init and overwritten with server values in
	 * load.onPostExecute; on a failed load only userName changes.
	 */
	private TextView like_total, check_total, score_total, userName,
			coupon_total, not_coupon_num, lottery_total, current_lottery_total,
			donate_total, current_donate_total;
	/**
	 * Holds one badge image per cup, medal and bolt; cleared and rebuilt on every successful load.
	 */
	private LinearLayout level_layout;
	private ImageView user_leve_image;
	/**
	 * Used only in init to choose a smaller user-name font on narrow displays.
	 */
	Display display;

	/**
	 * Shared by onResume, which shows it, and load.onPostExecute, which hides it.
	 */
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_lemi);
		setTitleBar("乐米", 0, "", R.drawable.top_right_selector, isUserName());
		init();
	}

	private void init() {
		// Cancelable, so the user can dismiss the loading dialog while the request is still
		// running.
		pgd = new ProgressDialogUtil(this, "正在加载......");
		pgd.setCanselable(true);

		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = manager.getDefaultDisplay();

		like_total = (TextView) findViewById(R.id.like_total);
		check_total = (TextView) findViewById(R.id.check_total);
		score_total = (TextView) findViewById(R.id.score_total);
		userName = (TextView) findViewById(R.id.userName);
		coupon_total = (TextView) findViewById(R.id.coupon_total);
		not_coupon_num = (TextView) findViewById(R.id.not_coupon_num);
		lottery_total = (TextView) findViewById(R.id.lottery_total);
		current_lottery_total = (TextView) findViewById(R.id.current_lottery_total);
		donate_total = (TextView) findViewById(R.id.donate_total);
		current_donate_total = (TextView) findViewById(R.id.current_donate_total);

		level_layout = (LinearLayout) findViewById(R.id.level_layout);
		user_leve_image = (ImageView) findViewById(R.id.user_leve_image);
		// A display width of 540 px or less gets a 14sp name, e.g. 480 → 14; 720 keeps the
		// layout's size.
		if (display.getWidth() <= 540)
			userName.setTextSize(14);

		// Placeholders are shown until a load succeeds; if it fails they stay on screen.
		like_total.setText("爱心\t 颗");
		check_total.setText("查验\t 张");
		score_total.setText("积分");
		coupon_total.setText("总共0张");
		not_coupon_num.setText("0张");
		lottery_total.setText("总共0张");
		current_lottery_total.setText("0张");
		donate_total.setText("总共0张");
		current_donate_total.setText("0张");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so coming back from any opened screen refreshes the counts.
		if (isNetworkAvailable()) {
			pgd.show();
			new load().execute();
		} else {
			toast("网络不给力");
		}
	}

	/**
	 * doInBackground makes the service call off the UI thread; onPostExecute updates views on the
	 * UI thread. onPostExecute calls result.isState() directly, so load_lemi must return a
	 * non-null ULemiInfo.
	 */
	class load extends AsyncTask<String, String, ULemiInfo> {

		@Override
		protected ULemiInfo doInBackground(String... params) {

			UUserService service = UUserService.getService();
			return service.load_lemi();
		}

		@Override
		protected void onPostExecute(ULemiInfo result) {
			// Hidden before branching, so the dialog closes on both success and failure.
			pgd.hide();
			if (result.isState()) {

				like_total.setText(new StringBuffer("爱心\t").append(
						result.getG_love()).append("颗"));

				check_total.setText(new StringBuffer("查验\t").append(
						result.getG_query_count()).append("张"));
				score_total.setText(
						new StringBuffer("积分\t").append(result
								.getUserTotalScore()));

				// Falls back to the stored user's mobile number when the server returns no name
				// text.
				if (StringUtil.hasText(result.getU_name()))
					userName.setText(result.getU_name());
				else
					userName.setText(getUUser().getU_mobile_no());

				coupon_total.setText(new StringBuffer("总共").append(
						String.valueOf(result.getReceiveUsedRecordAllCount()))
						.append("张").toString());
				not_coupon_num.setText(new StringBuffer(String.valueOf(result
						.getReceiveUsedRecordCount())).append("张").toString());
				lottery_total.setText(new StringBuffer("总共").append(
						String.valueOf(result.getAllInvocePoolCount())).append(
						"张").toString());
				current_lottery_total.setText(new StringBuffer(String
						.valueOf(result.getWiteInvocePoolCount())).append("张")
						.toString());
				donate_total.setText(new StringBuffer("总共").append(
						String.valueOf(result.getAllDonateCount())).append("张")
						.toString());
				current_donate_total.setText(new StringBuffer(String
						.valueOf(result.getWiteDonateCount())).append("张")
						.toString());

				// Without clearing, each resume would append another full set of badges.
				level_layout.removeAllViews();

				// Badges are added as cups, then medals, then bolts, each drawn as many times as
				// its count. For example, cup=2, medal=1, bolt=3 gives six images: two
				// level_three, one level_two, three level_one.
				if (result.getCup() > 0) {
					for (int i = 1; i <= result.getCup(); i++) {
						level_layout.addView(addImage(getApplicationContext(),
								R.drawable.level_three));
					}
				}

				if (result.getMedal() > 0) {
					for (int i = 1; i <= result.getMedal(); i++) {
						level_layout.addView(addImage(getApplicationContext(),
								R.drawable.level_two));
					}
				}

				if (result.getBolt() > 0) {
					for (int i = 1; i <= result.getBolt(); i++) {
						level_layout.addView(addImage(getApplicationContext(),
								R.drawable.level_one));
					}
				}

				// Title 0 or 1 → logo_level_one, 2 → two, 3 → three, anything above 3 → four; a
				// negative title leaves the previous background.
				if (result.getTitle() == 1 || result.getTitle() == 0)
					user_leve_image
							.setBackgroundResource(R.drawable.logo_level_one);
				else if (result.getTitle() == 2)
					user_leve_image
							.setBackgroundResource(R.drawable.logo_level_two);
				else if (result.getTitle() == 3)
					user_leve_image
							.setBackgroundResource(R.drawable.logo_level_three);
				else if (result.getTitle() > 3)
					user_leve_image
							.setBackgroundResource(R.drawable.logo_level_four);

			} else {
				// On failure the name falls back to the stored mobile number and the server's info
				// message is toasted.
				userName.setText(getUUser().getU_mobile_no());
				toast(result.getInfo());
			}
		}
	}

	// 我的优惠券
	public void myCoupon(View v) {
		// Opens the coupon list only when online; otherwise toasts and stays. The methods below
		// follow the same pattern for their own screens.
		if (isNetworkAvailable())
			startActivity(new Intent(this, MyCouponListActivity.class));
		else
			toast("网络不给力");
	}

	// 我的乐米
	public void myLottery(View v) {
		if (isNetworkAvailable())
			startActivity(new Intent(this, LotteryMainActivity.class));
		else
			toast("网络不给力");
	}

	// 我扫描的商家
	public void perBarcode(View v) {
		if (isNetworkAvailable())
			startActivity(new Intent(this, BusinessActivity.class));
		else
			toast("网络不给力");
	}

	// 积分查询
	public void scoreSearch(View v) {
		if (isNetworkAvailable())
			startActivity(new Intent(this, MyScoreActivity.class));
		else
			toast("网络不给力");
	}

	// 爱心捐赠
	public void donate(View v) {
		if (isNetworkAvailable())
			startActivity(new Intent(this, DonateMainActivity.class));
		else
			toast("网络不给力");
	}

	// 完善个人信息
	public void perSearch(View v) {
		if (isNetworkAvailable())
			startActivity(new Intent(this, PerfectActivity.class));
		else
			toast("网络不给力");
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// Only button id 1 is handled: not logged in opens LoginActivity, logged in calls
		// logoutToast.
		if (btnID == 1) {
			if (!islogin())
				startActivity(new Intent(this, LoginActivity.class));
			else
				logoutToast();
		}
	}

	/**
	 * Builds one wrap_content badge with 10 px left padding, so consecutive badges in level_layout
	 * are spaced apart. The drawable is set as the background.
	 */
	private ImageView addImage(Context context, int resid) {

		ImageView iv = new ImageView(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		iv.setLayoutParams(lp);
		iv.setPadding(10, 0, 0, 0);
		iv.setBackgroundResource(resid);
		return iv;

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// logoutSystemToast runs first, then the event still goes to super, so default back
		// handling also happens.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			logoutSystemToast();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}

}
