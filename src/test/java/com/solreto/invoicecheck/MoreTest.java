/*
 * Tests the More tab and the screens behind it against the stub server: the version check and
 * update download, web pages for help and the home menu with its JavaScript bridge, the dial
 * entries, the notice and feedback lists with paging and pull-down, and screens opened offline.
 * more() runs the launch first, so the server's version is saved before MoreActivity reads it. tap
 * finds a view by its exact visible text and climbs to the nearest clickable ancestor, and login
 * fills in the real login screen. Results that Robolectric does not pass between activities are
 * handed over with receiveResult.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.android.AddUopinionActivity;
import com.solreto.invoicecheck.android.HistoryActivity;
import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.LoginActivity;
import com.solreto.invoicecheck.android.MoreActivity;
import com.solreto.invoicecheck.android.MoreOperateActivity;
import com.solreto.invoicecheck.android.MyScoreActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.UNoticeActivity;
import com.solreto.invoicecheck.android.UNoticeInfoActivity;
import com.solreto.invoicecheck.android.UOpinionActivity;
import com.solreto.invoicecheck.android.UOpinionInfoActivity;
import com.solreto.invoicecheck.android.UpdateVersionAcitivity;
import com.solreto.invoicecheck.utils.CommonStatic;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** The More tab, after the app's start has saved the server's version. */
	private static MoreActivity more() throws Exception {
		// Only the launch's effect is needed. The screen it starts is taken and never opened.
		Screens.next(AppStart.launch());
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class));
	}

	private static void newVersion(String url) {
		// The url is a path on the stub server, so naming a file that isn't there makes the
		// download fail.
		StubServer.store().add("versions", "{\"v_type\":\"ANDROID\",\"version_code\":2,\"version_name\":\"1.1\","
				+ "\"name\":\"invoicecheck\",\"isforce\":false,\"description\":\"修复若干问题\",\"url\":\"" + url + "\"}");
	}

	/** Clicks the clickable view that holds the text label (a row of a menu, a title bar button). */
	private static void tap(Activity a, String label) {
		// The label must be on screen. The search returns the first TextView, depth first, whose
		// text equals it exactly, and the loop then climbs parents until it reaches a clickable
		// one, such as the row layout around the text.
		View v = find(a.getWindow().getDecorView(), label);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String label) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		// The loop condition also ends at once for views that are not groups, so leaves need no
		// separate check.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), label);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list's row i as a user taps it. */
	private static void row(ListActivity a, int i) {
		ListView lv = a.getListView();
		// The row view comes from the adapter rather than from the list's children, so rows that
		// are not laid out yet can still be clicked.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
	}

	private static String left(ListActivity a, int i) {
		View v = a.getListAdapter().getView(i, null, a.getListView());
		return ((TextView) v.findViewById(R.id.list_left)).getText().toString();
	}

	private static int rows(ListActivity a) {
		// Counts zero until the adapter is set, so await can be used before the first page
		// arrives.
		return a.getListAdapter() == null ? 0 : a.getListAdapter().getCount();
	}

	/** Logs the seed user in on the login screen that intent opens; returns where the login goes on. */
	private static Intent login(Intent intent) {
		LoginActivity login = Screens.open(intent);
		((EditText) login.findViewById(R.id.user_name)).setText("13800138000");
		((EditText) login.findViewById(R.id.user_password)).setText("123456");
		login.findViewById(R.id.login).performClick();
		return Screens.next(login);
	}

	@Test
	public void newerVersionIsMarkedAndItsUpdateIsDownloadedForTheInstaller() throws Exception {
		newVersion("res/apk/invoicecheck.apk");
		MoreActivity more = more();
		TextView version = (TextView) more.findViewById(R.id.version);
		// A newer server version is shown by name in red, with a marker drawable at its left.
		assertEquals("1.1", version.getText().toString());
		assertEquals(Color.RED, version.getCurrentTextColor());
		assertNotNull(version.getCompoundDrawables()[0]);
		more.findViewById(R.id.versionsUpdate).performClick();
		Intent ask = Screens.next(more);
		UpdateVersionAcitivity update = Screens.open(ask);
		// The visible texts are joined with " | ", as the expected string shows.
		assertEquals("版本更新 | 当前版本：1.0 | 修复若干问题 | 立即更新", Screens.show(update.findViewById(android.R.id.content)));
		update.findViewById(R.id.confirm_update).performClick();
		// The update screen's answer is handed back by hand, and that starts the download.
		shadowOf(more).receiveResult(ask, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		// The newest dialog is the download dialog, which holds the progress bar.
		Dialog download = ShadowDialog.getLatestDialog();
		Intent install = Screens.next(more);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installed file is as large as the stub's APK, so the whole file was written.
		assertEquals(Files.size(Paths.get("stubs/server/files/res/apk/invoicecheck.apk")), new File(install.getData().getPath()).length());
		assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
		// Progress ends at 100 and the dialog is closed.
		assertFalse(download.isShowing());
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("INSTALL", 0).getBoolean("STATE", true));
	}

	@Test
	public void helpAboutDisclaimerAndFaqOpenTheServersPages() throws Exception {
		MoreActivity more = more();
		tap(more, "使用说明");
		Intent help = Screens.next(more);
		// The help URL is CommonStatic.url followed by the page path.
		assertEquals(CommonStatic.url + "res/apk/html/useexplain_v1.html", help.getStringExtra("url"));
		assertEquals("使用说明", Screens.page(help));
		tap(more, "关于我们");
		assertEquals("关于我们", Screens.page(Screens.next(more)));
		tap(more, "免责声明");
		assertEquals("免责声明", Screens.page(Screens.next(more)));
		// 商务合作 gives the web screen no page: it loads nothing and shows no loading dialog
		ShadowDialog.reset();
		tap(more, "商务合作");
		MoreOperateActivity cooperation = Screens.open(Screens.next(more));
		assertNull(shadowOf((WebView) cooperation.findViewById(R.id.disclaimer)).getLastLoadedUrl());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void homeMenuPagesComeFromTheServerAndTheEinvoiceBridgeOpensOne() throws Exception {
		// more() runs the launch and supplies a context for the home screen's intent.
		HomeActitity home = AppStart.home(new Intent(more(), HomeActitity.class));
		home.findViewById(R.id.faq).performClick();
		assertEquals("常见问题", Screens.page(Screens.next(home)));
		home.findViewById(R.id.integral_lottery).performClick();
		// The lottery page served by the stub lists the winning invoices.
		assertTrue(Screens.page((MoreOperateActivity) Screens.open(Screens.next(home)))
				.contains("<li>一等奖：发票代码 150001420010 发票号码 00321456</li>"));
		// The user is logged in before the e-invoice list is opened.
		login(new Intent(home, LoginActivity.class));
		home.findViewById(R.id.network_invoice).performClick();
		MoreOperateActivity list = Screens.open(Screens.next(home));
		assertTrue(Screens.page(list).contains("javascript:open.show('2')"));
		// The page calls open.show('2'). The test fetches the object registered under open and
		// checks that show carries @JavascriptInterface, which the platform requires before page
		// script may call it.
		Object open = shadowOf((WebView) list.findViewById(R.id.disclaimer)).getJavascriptInterface("open");
		Method show = open.getClass().getMethod("show", String.class);
		assertTrue(show.isAnnotationPresent(JavascriptInterface.class));
		// Calling it as the page would starts another web screen showing that invoice's details.
		show.invoke(open, "2");
		assertTrue(Screens.page((MoreOperateActivity) Screens.open(Screens.next(list)))
				.contains("<td>发票号码</td><td>10000057</td>"));
	}

	@Test
	public void dialEntriesStartTheDialer() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.serviceTel).performClick();
		Intent dial = Screens.next(more);
		// Each entry starts ACTION_DIAL, which fills in the dialer without placing a call.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:023-55501234"), dial.getData());
		more.findViewById(R.id.informant).performClick();
		assertEquals(Uri.parse("tel:023-12366"), Screens.next(more).getData());
	}

	@Test
	public void noticesListNewestFirstAndOpenOne() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.unotice).performClick();
		UNoticeActivity notices = Screens.open(Screens.next(more));
		// The stub holds two notices, which fit on one page, so the footer is gone.
		Screens.await(() -> rows(notices) == 2);
		assertEquals(View.GONE, notices.findViewById(11).getVisibility());
		row(notices, 0);
		UNoticeInfoActivity notice = Screens.open(Screens.next(notices));
		Screens.await(() -> notice.findViewById(R.id.main).getVisibility() == View.VISIBLE);
		assertEquals("积分商城上线 | 2014-07-01 09:00:00 | 积分可在积分商城兑换优惠券。",
				Screens.show(notice.findViewById(R.id.main)));
	}

	@Test
	public void noticeListOfMoreThanOnePageLoadsTheNextPageFromTheFooter() throws Exception {
		// Adds 23 notices, ids 10 to 32, dated the 1st to the 23rd. The day is built from two
		// separate digits: i=25 gives 16/10=1 and 16%10=6, so day 16. Together with the two seed
		// notices there are 25.
		for (int i = 10; i < 33; i++) {
			StubServer.store().add("notices", "{\"n_id\":\"" + i + "\",\"n_title\":\"公告" + i
					+ "\",\"n_content\":\"\",\"n_create_time\":\"2014-08-" + (i - 9) / 10 + (i - 9) % 10 + " 09:00:00\"}");
		}
		UNoticeActivity notices = Screens.open(new Intent(RuntimeEnvironment.getApplication(), UNoticeActivity.class));
		// One page holds 20 rows.
		Screens.await(() -> rows(notices) == 20);
		View footer = notices.findViewById(11);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// onFooterRefresh is called directly, as a pull at the footer would call it.
		notices.onFooterRefresh(null);
		Screens.await(() -> rows(notices) == 25);
		// Newest first: the last added notice heads the list, and a seed notice ends it.
		assertEquals("公告32", left(notices, 0));
		assertEquals("欢迎使用发票查验", left(notices, 24));
		notices.onFooterRefresh(null);
		// The third page is empty, so the toast shows and the footer is hidden.
		assertEquals("暂无新数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());
	}

	/** Pulls the list of screen a down as its PullToRefreshView does; waits until its first row on screen shows text. */
	private static void pullDown(ListActivity a, String text) {
		((PullToRefreshView.OnHeaderRefreshListener) a).onHeaderRefresh(null);
		ListView lv = a.getListView();
		// The header refresh has no visible sign of its own, so the test waits until the first row
		// on screen shows the new text.
		Screens.await(() -> lv.getChildCount() > 0 && Screens.show(lv.getChildAt(0)).contains(text));
	}

	@Test
	public void pullDownShowsTheRowsTheServerAddedSinceTheListLoaded() throws Exception {
		StoreTest.login();
		// Appending a final digit gives two times on today's date, 00:00:00 and 00:00:01, so the
		// later score sorts ahead.
		String today = LocalDate.now() + " 00:00:0";
		// check is a prefix, and each add completes it with s_id, i_id and the time.
		String check = "{\"u_id\":\"1\",\"c_type\":\"INPUT\",\"valid\":true,\"i_cyrq\":\"2014-07-01 09:00:00\",\"s_id\":";
		StubServer.store().add("checks", check + "1,\"i_id\":\"1\",\"s_create_time\":\"2014-07-01 09:00:00\"}");
		StubServer.store().add("scores", "{\"u_id\":\"1\",\"s_type\":\"CHECK\",\"s_score\":5,\"s_create_time\":\"" + today + "0\"}");
		// All four lists must show a row before new rows are added on the server.
		ListActivity[] lists = { Screens.open(StoreTest.intent(UNoticeActivity.class)), Screens.open(StoreTest.intent(UOpinionActivity.class)),
				Screens.open(StoreTest.intent(HistoryActivity.class)), Screens.open(StoreTest.intent(MyScoreActivity.class)) };
		for (ListActivity a : lists) {
			Screens.await(() -> rows(a) > 0);
		}
		// Every new row is newer than the existing ones (a far-future date, a later check time, a
		// later score time), so each pull-down must show it first.
		StubServer.store().add("notices", "{\"n_id\":\"9\",\"n_title\":\"新公告\",\"n_content\":\"\",\"n_create_time\":\"2099-01-01 09:00:00\"}");
		StubServer.store().add("opinions", "{\"o_id\":\"9\",\"u_id\":\"1\",\"o_content\":\"新意见\",\"o_status\":\"0\",\"o_create_time\":\"2099-01-01 09:00:00\"}");
		StubServer.store().add("checks", check + "2,\"i_id\":\"2\",\"s_create_time\":\"2014-07-02 09:00:00\"}");
		StubServer.store().add("scores", "{\"u_id\":\"1\",\"s_type\":\"SIGNIN\",\"s_score\":1,\"s_create_time\":\"" + today + "1\"}");
		// The expected first-row texts, in the same order as lists.
		String[] first = { "新公告", "新意见", "00321457", "每日签到" };
		for (int i = 0; i < lists.length; i++) {
			pullDown(lists[i], first[i]);
		}
	}

	@Test
	public void feedbackShowsRepliesAndStatusAndTakesNewFeedback() throws Exception {
		MoreActivity more = more();
		login(new Intent(more, LoginActivity.class));
		more.findViewById(R.id.feedback).performClick();
		UOpinionActivity opinions = Screens.open(Screens.next(more));
		Screens.await(() -> rows(opinions) == 2);
		// Row 1 is the answered opinion, and row 0 is still waiting for a reply.
		row(opinions, 1);
		UOpinionInfoActivity answered = Screens.open(Screens.next(opinions));
		TextView reply = (TextView) answered.findViewById(R.id.unotice_content);
		Screens.await(() -> reply.getText().length() > 0);
		assertEquals("感谢您的建议，导出功能将在下一版本提供。", reply.getText().toString());
		row(opinions, 0);
		UOpinionInfoActivity waiting = Screens.open(Screens.next(opinions));
		TextView status = (TextView) waiting.findViewById(R.id.unotice_content);
		Screens.await(() -> status.getText().length() > 0);
		assertEquals("等待回复", status.getText().toString());
		tap(opinions, "新增");
		AddUopinionActivity add = Screens.open(Screens.next(opinions));
		((EditText) add.findViewById(R.id.coentent)).setText("希望支持电子发票查验");
		// The submit label contains a tab character and is matched exactly.
		tap(add, "提\t交");
		UOpinionActivity after = Screens.open(Screens.next(add));
		Screens.await(() -> rows(after) == 3);
		// After submitting, the opinion list is reopened with back set to 1.
		assertEquals(1, after.getIntent().getIntExtra("back", 0));
		// New feedback is stored with status 0.
		assertEquals("0", StubServer.store().find("opinions", "o_content", "希望支持电子发票查验").get("o_status").getAsString());
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		MoreActivity more = more();
		login(new Intent(more, LoginActivity.class));
		AddUopinionActivity add = Screens.open(new Intent(more, AddUopinionActivity.class).putExtra("back", 1));
		((EditText) add.findViewById(R.id.coentent)).setText(" \n ");
		tap(add, "提\t交");
		assertEquals("你还没有输入意见，请输入....", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		// The store still holds only the two seed opinions.
		assertEquals(2, StubServer.store().table("opinions").size());
	}

	@Test
	public void feedbackWhileLoggedOutAsksForLoginFirst() throws Exception {
		MoreActivity more = more();
		more.findViewById(R.id.feedback).performClick();
		Intent ask = Screens.next(more);
		// Logged out, feedback opens the login screen first. After logging in, the login screen
		// goes on to the opinion list.
		assertEquals(LoginActivity.class.getName(), ask.getComponent().getClassName());
		Intent then = login(ask);
		assertEquals(UOpinionActivity.class.getName(), then.getComponent().getClassName());
		UOpinionActivity opinions = Screens.open(then);
		Screens.await(() -> rows(opinions) == 2);
	}

	@Test
	public void noNewerVersionShowsTheInstalledOneAndOffersNoUpdate() throws Exception {
		MoreActivity more = more();
		TextView version = (TextView) more.findViewById(R.id.version);
		// With no extra version record, the server's version is the installed 1.0. The text is
		// grey, there is no marker, and the update button only shows a toast and starts nothing.
		assertEquals("1.0", version.getText().toString());
		assertEquals(Color.GRAY, version.getCurrentTextColor());
		assertNull(version.getCompoundDrawables()[0]);
		more.findViewById(R.id.versionsUpdate).performClick();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void screensOpenedOfflineLeaveNoLoadingDialogAndUpdateOnceOnline() throws Exception {
		// The launch runs online first, so a version is saved before anything is opened offline.
		Screens.next(AppStart.launch());
		StoreTest.login();
		ShadowDialog.reset();
		// Screens opened through Screens.offline must not leave a loading dialog behind.
		Screens.offline(() -> Screens.open(StoreTest.intent(UNoticeActivity.class)));
		Screens.offline(() -> Screens.open(StoreTest.intent(UOpinionActivity.class)));
		assertNull(ShadowDialog.getLatestDialog());
		MoreActivity more = Screens.offline(() -> Screens.open(StoreTest.intent(MoreActivity.class)));
		more.findViewById(R.id.versionsUpdate).performClick();
		// Offline, the update button still answers from the saved version.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadSaysSoAndKeepsTheInstalledApp() throws Exception {
		newVersion("res/apk/missing.apk");
		MoreActivity more = more();
		// STATE is set to true first, so the final check shows that the failed download left it
		// unchanged.
		RuntimeEnvironment.getApplication().getSharedPreferences("INSTALL", 0).edit().putBoolean("STATE", true).commit();
		more.findViewById(R.id.versionsUpdate).performClick();
		Intent ask = Screens.next(more);
		// The prompt is skipped. A copy of its intent with is_update true is handed back as its
		// result, which starts the download.
		Intent yes = new Intent(ask).putExtra("is_update", true);
		shadowOf(more).receiveResult(ask, 0, yes);
		Dialog download = ShadowDialog.getLatestDialog();
		// The download dialog closes once the failure is known.
		Screens.await(() -> !download.isShowing());
		assertEquals("下载失败，请稍后再试！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(more).getNextStartedActivity());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("INSTALL", 0).getBoolean("STATE", false));
	}
}
