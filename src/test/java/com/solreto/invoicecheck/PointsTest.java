/*
 * Exercises the points features end to end against the stub server: the user centre's counts,
 * daily sign-in and its streak rule, share rewards once per platform a day, and the score list's
 * time filters. Each test opens screens through Screens, waits for their asynchronous loads, then
 * reads views or calls the services directly. Tests that move the static Points.clock rely on
 * tearDown to put it back, because the clock is shared across tests. Store rows are added with
 * u_id "1", the same id the tests pass to the services, so the logged-in user sees them.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreto.invoicecheck.android.BusinessActivity;
import com.solreto.invoicecheck.android.LemiActivity;
import com.solreto.invoicecheck.android.MyCouponListActivity;
import com.solreto.invoicecheck.android.MyScoreActivity;
import com.solreto.invoicecheck.android.PerfectActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.ShareActivity;
import com.solreto.invoicecheck.android.SignActivity;
import com.solreto.invoicecheck.android.dialog.MyScoreDialogActivity;
import com.solreto.invoicecheck.android.donate.DonateMainActivity;
import com.solreto.invoicecheck.android.lottery.LotteryMainActivity;
import com.solreto.invoicecheck.android.wxapi.WXEntryActivity;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Sign;
import com.solreto.invoicecheck.model.UMyScore;
import com.solreto.invoicecheck.service.MyScoreService;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.ShareService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.ui.utils.CommunalView;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Points;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * The Robolectric application, used as the context for intents and for storing the logged-in
	 * user.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		// these tests count the user's points from nothing: drop the store's seed points
		StubServer.store().table("scores").clear();
		// the seed user logs in as LoginActivity does: the server's session and the stored user
		new SPUserService(app).save(UUserService.getService().login("13800138000", "123456", true));
	}

	@After
	public void tearDown() {
		// Points.clock is static, so a clock left fixed or offset by one test would shift every
		// date in the next test.
		Points.clock = Clock.systemDefaultZone();
	}

	private static void row(String table, String json) {
		// Prefixes every row with u_id "1", the id the tests pass to sign and list, so the row
		// counts toward that user's totals.
		StubServer.store().add(table, "{\"u_id\":\"1\"," + json + "}");
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Reads the custom layout's toast_msg view. It only works after some toast has been shown,
		// because getLatestToast is otherwise empty.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg)).getText().toString();
	}

	private SignActivity signScreen() {
		SignActivity sign = Screens.open(new Intent(app, SignActivity.class));
		// The sign screen loads asynchronously. A non-empty signToast shows the streak and score
		// have arrived, so the assertions that follow read loaded values.
		Screens.await(() -> text(sign, R.id.signToast).length() > 0);
		return sign;
	}

	@Test
	public void userCentreShowsCountsPointsAndBadgesAndOpensItsScreens() {
		// Three checks for user 1 and one for user 2 give "3张", showing that only this user's rows
		// count. The scores 530 and -100 net to 430.
		for (int i = 0; i < 3; i++) {
			row("checks", "\"i_id\":\"" + i + "\"");
		}
		StubServer.store().add("checks", "{\"u_id\":\"2\"}");
		row("pool", "\"i_id\":\"0\",\"prize\":\"二等奖\"");
		row("pool", "\"i_id\":\"1\"");
		row("donations", "\"i_id\":\"2\"");
		StubServer.store().table("coupon_records").clear();
		row("coupon_records", "\"rur_id\":\"1\",\"r_used\":true");
		row("coupon_records", "\"rur_id\":\"2\"");
		row("scores", "\"s_type\":\"CHECK\",\"s_score\":530,\"s_create_time\":\"2014-07-01 09:00:00\"");
		row("scores", "\"s_type\":\"EXCHANGE\",\"s_score\":-100,\"s_create_time\":\"2014-07-02 09:00:00\"");
		LemiActivity lemi = Screens.open(new Intent(app, LemiActivity.class));
		Screens.await(() -> text(lemi, R.id.userName).equals("张三"));
		assertEquals("查验\t3张", text(lemi, R.id.check_total));
		assertEquals("积分\t430", text(lemi, R.id.score_total));
		assertEquals("爱心\t1颗", text(lemi, R.id.like_total));
		// Each pair reads as remaining out of total. Two coupon records with one used give 1 of 2.
		// Two pool rows give 1 of 2, and the single donation gives 1 of 1.
		assertEquals("1张 总共2张 1张 总共2张 1张 总共1张", text(lemi, R.id.not_coupon_num) + " " + text(lemi, R.id.coupon_total)
				+ " " + text(lemi, R.id.current_lottery_total) + " " + text(lemi, R.id.lottery_total)
				+ " " + text(lemi, R.id.current_donate_total) + " " + text(lemi, R.id.donate_total));
		// 530 points earned: grade 5, a medal and a bolt
		assertEquals(2, ((LinearLayout) lemi.findViewById(R.id.level_layout)).getChildCount());

		// Handlers and target screens are paired by index. Each click must start exactly the
		// matching activity, which Screens.next reads back in order.
		Runnable[] handlers = { () -> lemi.myCoupon(null), () -> lemi.myLottery(null), () -> lemi.perBarcode(null),
				() -> lemi.scoreSearch(null), () -> lemi.donate(null), () -> lemi.perSearch(null) };
		Class<?>[] screens = { MyCouponListActivity.class, LotteryMainActivity.class, BusinessActivity.class,
				MyScoreActivity.class, DonateMainActivity.class, PerfectActivity.class };
		for (int i = 0; i < handlers.length; i++) {
			handlers[i].run();
			assertEquals(screens[i].getName(), Screens.next(lemi).getComponent().getClassName());
		}
	}

	@Test
	public void signInBooksTodaysPointsAndOffersToShare() {
		SignActivity sign = signScreen();
		// With the scores table cleared in setUp there is no streak, so today's sign-in is worth 1
		// point and the total starts at 0.
		assertTrue(text(sign, R.id.signToast).contains("已连续签到0天了，今日签到还可获得1个积分"));
		assertEquals("0分", text(sign, R.id.user_score));
		sign.findViewById(R.id.sign_btn).performClick();
		Screens.await(() -> text(sign, R.id.sign_btn).equals("已签到，明天再来吧~"));
		assertEquals("1分", text(sign, R.id.user_score));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(Screens.show(offer.getWindow().getDecorView()).contains("恭喜你获得1分"));
		assertEquals(R.drawable.exit_ok, shadowOf(((ImageView) offer.findViewById(R.id.exit_image)).getDrawable()).getCreatedFromResId());
		// the offer's second button opens the share dialog
		offer.findViewById(R.id.confirm).performClick();
		Dialog choose = ShadowDialog.getLatestDialog();
		assertTrue(choose.isShowing());
		// The share dialog's grid offers four platforms. The WeChat test relies on this when it
		// clicks index 3, the last item.
		assertEquals(4, ((GridView) choose.findViewById(R.id.gridView_sing)).getAdapter().getCount());
	}

	@Test
	public void weixinShareAddsItsPointsAndReturnsThemToTheSignScreen() {
		PackageInfo weixinApp = new PackageInfo();
		weixinApp.packageName = "com.tencent.mm";
		weixinApp.applicationInfo = new ApplicationInfo();
		weixinApp.applicationInfo.packageName = weixinApp.packageName;
		// Registers an installed package named com.tencent.mm so that the share code finds the
		// WeChat app present and offers that path.
		shadowOf(app.getPackageManager()).installPackage(weixinApp);
		SignActivity sign = signScreen();
		CommunalView.share(sign, "一秒辨别发票真伪");
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridView_sing);
		// Index 3 is the fourth grid item, which must map to shar_type WEIXIN_CIRCLE.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent toShare = Screens.next(sign);
		assertEquals("WEIXIN_CIRCLE", toShare.getStringExtra("shar_type"));
		ShareActivity share = Screens.open(toShare);
		ShadowActivity.IntentForResult toWeixin = shadowOf(share).getNextStartedActivityForResult();
		assertEquals("一秒辨别发票真伪", toWeixin.intent.getStringExtra("shareContent"));
		ActivityController<WXEntryActivity> weixin = Robolectric.buildActivity(WXEntryActivity.class, toWeixin.intent).setup();
		// the WeChat stand-in answers by starting WXEntryActivity again with its response
		weixin.newIntent(Screens.next(weixin.get()));
		assertTrue(weixin.get().isFinishing());
		assertEquals(0, WXEntryActivity.result);
		// The WXEntryActivity result is fed back into ShareActivity by hand. ShareActivity then
		// books the points and finishes with its own result, which is passed on to the sign
		// screen. The sign screen shows 0 + 5 = 5 points.
		shadowOf(share).callOnActivityResult(toWeixin.requestCode, shadowOf(weixin.get()).getResultCode(), null);
		Screens.await(share::isFinishing);
		shadowOf(sign).receiveResult(toShare, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		assertEquals("5分", text(sign, R.id.user_score));
		assertEquals("恭喜你分享成功，获得5积分哦~", toast());
	}

	@Test
	public void myScoreListsTodayAndThePeriodPickedInTheDialog() {
		// One row is dated today and one is in the past. The default view lists only today's row,
		// so the total is 10; after choosing "全部" it lists both, giving 10 − 4 = 6.
		row("scores", "\"s_type\":\"CHECK\",\"s_score\":10,\"s_create_time\":\"" + LocalDate.now() + " 08:00:00\"");
		row("scores", "\"s_type\":\"EXCHANGE\",\"s_score\":-4,\"s_create_time\":\"2014-01-01 09:00:00\"");
		MyScoreActivity score = Screens.open(new Intent(app, MyScoreActivity.class));
		Screens.await(() -> score.getListAdapter() != null);
		assertEquals("10", text(score, R.id.total_score));
		assertEquals(1, score.getListAdapter().getCount());
		score.findViewById(R.id.selectbtn).performClick();
		Intent toDialog = Screens.next(score);
		MyScoreDialogActivity dialog = Screens.open(toDialog);
		ArrayList<View> all = new ArrayList<>();
		dialog.getWindow().getDecorView().findViewsWithText(all, "全部", View.FIND_VIEWS_WITH_TEXT);
		((Button) all.get(0)).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(score).receiveResult(toDialog, shadowOf(dialog).getResultCode(), null);
		// The list reloads asynchronously after the dialog's result, so the test waits for the
		// second row before reading totals.
		Screens.await(() -> score.getListAdapter().getCount() == 2);
		assertEquals("历史", text(score, R.id.myscore_hint));
		assertEquals("6", text(score, R.id.total_score));
		ListAdapter rows = score.getListAdapter();
		// Rows come newest first, so index 1 is the older exchange row, shown with the type label
		// "兑换".
		View oldest = rows.getView(1, null, score.getListView());
		assertEquals("兑换 -4", ((TextView) oldest.findViewById(R.id.myscore_type)).getText() + " "
				+ ((TextView) oldest.findViewById(R.id.myscore_txt)).getText());
	}

	private static void at(LocalDate day) {
		// Fixes the clock at 10:00 on the given day in the system zone. This is why the score list
		// dates below all read 10:00:00.
		Points.clock = Clock.fixed(day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	@Test
	public void aSecondSignInOnOneDayIsRefusedAndARunBreaksOnAMissedDay() {
		ShareService service = ShareService.getService();
		// Sign-ins three days ago and yesterday are not consecutive, so each earns 1 point as the
		// first day of a run. Today then continues yesterday's one-day run for 2 points: 1 + 1 + 2
		// = 4.
		Points.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-3));
		assertEquals(1, service.sign("1").getSignin_score());
		Points.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(-1));
		assertEquals(1, service.sign("1").getSignin_score());
		Points.clock = Clock.systemDefaultZone();
		SignActivity sign = signScreen();
		assertTrue(text(sign, R.id.signToast).contains("已连续签到1天了，今日签到还可获得2个积分"));
		sign.findViewById(R.id.sign_btn).performClick();
		Screens.await(() -> text(sign, R.id.user_score).equals("4分"));

		// A second call on the same day is refused with state false and adds nothing. A fresh sign
		// screen therefore still shows 4 points and a disabled button.
		Sign again = service.sign("1");
		assertFalse(again.isState());
		assertEquals("今日已签到，明日请早", again.getInfo());
		SignActivity later = signScreen();
		assertEquals("4分", text(later, R.id.user_score));
		assertFalse(later.findViewById(R.id.sign_btn).isClickable());
		assertEquals("已签到，明天再来吧~", text(later, R.id.sign_btn));
	}

	private Intent share(String type) {
		ShareActivity share = Screens.open(new Intent(app, ShareActivity.class).putExtra("shar_type", type)
				.putExtra("shareContent", "一秒辨别发票真伪"));
		share.findViewById(R.id.release).performClick();
		Screens.await(share::isFinishing);
		// ShareActivity finishes with result code 99 and returns the totals and toast in its
		// result intent, which the helper hands back.
		assertEquals(99, shadowOf(share).getResultCode());
		return shadowOf(share).getResultIntent();
	}

	@Test
	public void aSharesPointsAddToTheTotalOncePerPlatformADay() {
		// The 1-point seed row sets the starting total. The first share of a platform adds 5,
		// giving 6. Repeating that platform the same day adds nothing and changes the toast. A
		// second platform adds 5 more, giving 11. After the clock moves on one day, the first
		// platform earns 5 again.
		row("scores", "\"s_type\":\"SIGNIN\",\"s_score\":1,\"s_create_time\":\"2014-07-01 09:00:00\"");
		assertEquals(6, share("SINA_WEIBO").getIntExtra("u_total_score", 0));
		Intent again = share("SINA_WEIBO");
		assertEquals("恭喜你分享成功。", again.getStringExtra("toast"));
		assertEquals(6, again.getIntExtra("u_total_score", 0));
		assertEquals(11, share("TENCENT_WEIBO").getIntExtra("u_total_score", 0));
		Points.clock = Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(1));
		assertEquals(5, share("SINA_WEIBO").getIntExtra("partake_score", 0));
	}

	@Test
	public void theScoreListFiltersByTodayWeekMonthAndHistory() {
		// Wednesday 16 July 2014; sign-ins on the 16th, Monday the 14th, the 2nd and 30 June
		for (String day : new String[] { "2014-06-30", "2014-07-02", "2014-07-14", "2014-07-16" }) {
			at(LocalDate.parse(day));
			// None of these four days is consecutive with the day before it, so each sign-in earns
			// exactly 1 point. Because of this, a filter's point total equals its row count.
			assertTrue(ShareService.getService().sign("1").isState());
		}
		MyScoreService service = new MyScoreService();
		String[] types = { "today", "week", "month", "histroy" };
		// today matches only the 16th. The week (from Monday the 14th) has 2, the month adds the
		// 2nd for 3, and "histroy" has all 4. Each page starts with the newest entry.
		for (int i = 0; i < types.length; i++) {
			Page<UMyScore> page = service.list(1, 20, true, "1", types[i]);
			assertEquals(types[i], i + 1, page.getRows());
			assertEquals(i + 1, page.getScore());
			assertEquals("2014-07-16 10:00:00", page.getList().get(0).getDate());
		}
		// With three rows per page, page 2 of the full history holds only the fourth and oldest
		// sign-in, 30 June.
		Page<UMyScore> second = service.list(2, 3, true, "1", "histroy");
		assertEquals(1, second.getList().size());
		assertEquals("2014-06-30 10:00:00", second.getList().get(0).getDate());
	}
}
