/*
 * Tests giving an invoice's lottery chance to a charity, and the lottery and donation lists behind
 * the user screen. Each test starts from Screens.reset with the seed user logged in. scan opens
 * the result screen for a scanned code string, and donate walks the donate screen from the charity
 * list to the thank-you dialog. Points.clock sets the stub server's time so that checks fall into
 * past periods. tearDown puts the system clock back so a fixed time does not leak into later
 * tests.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solreto.invoicecheck.android.DonateActivity;
import com.solreto.invoicecheck.android.InvoiceInfoShowActivity;
import com.solreto.invoicecheck.android.LemiActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.donate.DonateMainActivity;
import com.solreto.invoicecheck.android.lottery.AwaitLotteryActivity;
import com.solreto.invoicecheck.android.lottery.LotteryMainActivity;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UInvoiceService;
import com.solreto.invoicecheck.service.UUserService;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Points;
import stubserver.StubServer;

/** Donating an invoice's lottery chance, my lottery pool and my donations, against data/lottery.json. */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

	/** Scanned codes of seed invoices 1, 2, 6 and 7 (data/invoices.json). */
	static final String I1 = "150001420010,00321456,1280.00,20140605", I2 = "150001420010,00321457,356.50,20140608",
			I6 = "150001420012,00500002,88.00,20140612", I7 = "150001420013,00610088,45.80,20140615";

	@Before
	public void setUp() throws Exception {
		Screens.reset();
		login("13800138000");
	}

	@After
	public void tearDown() {
		// Points.clock is a static field, so it must be restored after every test.
		Points.clock = Clock.systemDefaultZone();
	}

	private static void login(String account) {
		new SPUserService(RuntimeEnvironment.getApplication()).save(UUserService.getService().login(account, "123456", true));
	}

	/** The result screen of a scanned code, once its query has answered. */
	private static InvoiceInfoShowActivity scan(String code) {
		InvoiceInfoShowActivity show = Screens.open(new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoShowActivity.class)
				.putExtra("TYPE", "CODE").putExtra("parameter", code));
		Screens.await(() -> show.findViewById(R.id.invoice).getVisibility() == View.VISIBLE);
		return show;
	}

	/** Sets the server's clock to time (yyyy-MM-ddTHH:mm), or back to now for null. */
	private static void at(String time) {
		// For example, at("2014-06-20T10:00") fixes the server time at 10:00 local time on that
		// date. A fixed clock does not advance, so every timestamp written until the next call is
		// the same.
		Points.clock = time == null ? Clock.systemDefaultZone()
				: Clock.fixed(LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault());
	}

	/** The rows of a list once count have come, as their visible texts. */
	private static String rows(ListView list, int count) {
		// Three conditions must all hold: the adapter exists, it holds count items, and the list
		// has laid out count child views, because the rows are read from those children.
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Line breaks inside a row become spaces, and each row ends with a semicolon, which is
			// the format the expected strings use.
			sb.append(Screens.show(list.getChildAt(i)).replace('\n', ' ')).append(";");
		}
		return sb.toString();
	}

	/** Opens the donate screen of ask, picks charity row, confirms and closes the thank-you dialog. */
	private static DonateActivity donate(Intent ask, int row) {
		DonateActivity donate = Screens.open(ask);
		ListView list = (ListView) donate.findViewById(R.id.list);
		// The three charities must be listed in this order. The label repeated on every row is
		// removed before comparing.
		assertEquals("山城助学基金会;渝州助老公益协会;两江环保公益中心;", rows(list, 3).replace("点亮爱心 | ", ""));
		list.getChildAt(row).performClick();
		// AccountTest.right returns the title bar's right button, which confirms the chosen
		// charity.
		AccountTest.right(donate).performClick();
		// The thank-you dialog appears only after the donation's reply, so the test waits for a
		// dialog that holds donate_ok.
		Screens.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.donate_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.donate_ok).performClick();
		return donate;
	}

	@Test
	public void donateFromTheResultScreenGivesTheChanceAndHidesTheButton() {
		InvoiceInfoShowActivity show = scan(I1);
		show.findViewById(R.id.donate_btn).performClick();
		Intent ask = Screens.next(show);
		// Row 1 is the second charity, stored below as C002.
		DonateActivity donate = donate(ask, 1);
		assertEquals("发票号码:00321456", Screens.show(donate.findViewById(R.id.invoice_number)));
		// each charity's logo came from the server
		ViewGroup list = (ViewGroup) donate.findViewById(R.id.list);
		// Logos arrive after the rows. The test waits on the last row's logo and then checks the
		// first.
		Screens.await(() -> list.getChildAt(2).findViewById(R.id.institution_image).getBackground() != null);
		assertNotNull(list.getChildAt(0).findViewById(R.id.institution_image).getBackground());
		// The donate screen returns result code 2, and AwaitLotteryActivity.position stays -1 when
		// the donation began on the result screen.
		assertEquals(2, shadowOf(donate).getResultCode());
		assertEquals(-1, AwaitLotteryActivity.position);
		// Handing result 2 back by hand makes the result screen hide its donate button.
		shadowOf(show).receiveResult(ask, 2, null);
		assertEquals(View.INVISIBLE, show.findViewById(R.id.donate_btn).getVisibility());
		// The donation is stored against i_id 1, seed invoice 1 behind I1.
		assertEquals("C002", StubServer.store().find("donations", "i_id", "1").get("c_code").getAsString());
	}

	@Test
	public void myLotteryListsTheScanAwaitingTheDrawAndDonatingRemovesItsRow() {
		// Two scans give two chances awaiting the draw.
		scan(I7);
		scan(I2);
		LemiActivity lemi = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LemiActivity.class));
		Screens.await(() -> Screens.show(lemi.findViewById(R.id.current_lottery_total)).equals("2张"));
		// myLottery and donate are click handlers, called directly with a null view.
		lemi.myLottery(null);
		LotteryMainActivity main = Screens.open(Screens.next(lemi));
		main.findViewById(R.id.buyHomeTab).performClick();
		AwaitLotteryActivity await = Screens.open(Screens.next(main));
		// The list is read through AccountTest.field from the activity's field named list.
		ListView list = (ListView) AccountTest.field(await, "list");
		String shown = rows(list, 2);
		// The later scan, I2, is listed first.
		assertTrue(shown, shown.startsWith("发票号码:00321457 查验时间:") && shown.contains(" | 捐赠;发票号码:00610088 查验时间:"));
		// Clicking row 1 asks to donate that row's invoice, and its number travels in the intent.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent ask = Screens.next(await);
		assertEquals("00610088", ask.getStringExtra("invoice_number"));
		donate(ask, 0);
		// position now holds row 1, so when result 2 comes back the awaiting list drops that row.
		assertEquals(1, AwaitLotteryActivity.position);
		shadowOf(await).receiveResult(ask, 2, null);
		assertTrue(rows(list, 1).startsWith("发票号码:00321457"));
	}

	@Test
	public void myDonationsListThisPeriodsAndPastOnes() {
		// The first check and donation happen at a fixed past time, so they fall in an earlier
		// period than the scan made at the real time.
		at("2014-06-20T10:00");
		UInvoiceService.getService().query(I2);
		UInvoiceService.getService().donate("2", "C001");
		at(null);
		scan(I6);
		UInvoiceService.getService().donate("6", "C003");
		LemiActivity lemi = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LemiActivity.class));
		// The total counts donations from both periods.
		Screens.await(() -> Screens.show(lemi.findViewById(R.id.donate_total)).equals("总共2张"));
		lemi.donate(null);
		DonateMainActivity mine = Screens.open(Screens.next(lemi));
		ListView list = (ListView) mine.findViewById(android.R.id.list);
		// The default tab lists only this period's donation.
		assertEquals("发票号码:00500002 捐赠给:两江环保公益中心;", rows(list, 1));
		mine.findViewById(R.id.winAfficheTab).performClick();
		// The other tab lists past periods. The test waits until the list's text shows the older
		// invoice.
		Screens.await(() -> Screens.show(list).startsWith("发票号码:00321457"));
		assertEquals("发票号码:00321457 捐赠给:山城助学基金会;", rows(list, 1));
	}

	@Test
	public void donatingTwiceOrAnInvoiceNotInTheUsersPoolFails() {
		StubServer.store().add("users", "{\"u_id\":\"2\",\"u_account\":\"13900139000\",\"u_mobile_no\":\"13900139000\",\"u_name\":\"李四\","
				+ "\"u_pwd\":\"8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92\"}");
		UInvoiceService invoices = UInvoiceService.getService();
		invoices.query(I6);
		// The first donation of a chance succeeds, and a second donation of the same invoice is
		// refused with the server's text.
		assertTrue(invoices.donate("6", "C001").isState());
		assertEquals("该发票已捐赠", invoices.donate("6", "C002").getInfo());
		String none = "您的抽奖池中没有该发票，不能捐赠";
		// Invoice 2 was never scanned by this user, so it is not in the pool.
		assertEquals(none, invoices.donate("2", "C001").getInfo());
		// a scan after another user's first valid check gives no chance
		invoices.query(I7);
		login("13900139000");
		invoices.query(I7);
		assertEquals(none, invoices.donate("7", "C001").getInfo());
		// Only the first donation was stored.
		assertEquals(1, StubServer.store().table("donations").size());
	}

	@Test
	public void poolHoldsDrawnScansWithTheirPrizesAndAwaitingOnesButNoHandChecks() {
		// Two scans at fixed past times fall into drawn periods. The hand check and the scan at
		// the real time come afterwards.
		at("2014-06-20T10:00");
		UInvoiceService.getService().query(I6);
		at("2014-06-21T10:00");
		UInvoiceService.getService().query(I2);
		at(null);
		// a hand check does not enter the draw
		UInvoiceService.getService().inputQuery("MACHINE", "150001420010", "00321456", "1280", "重庆江北商贸有限公司");
		scan(I7);
		LotteryMainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), LotteryMainActivity.class));
		// The drawn pool lists the newer scan first, each row with its check time and prize. The
		// hand check of 00321456 is absent.
		assertEquals("发票号码:00321457 查验时间:2014-06-21 10:00:00 | 未中奖;发票号码:00500002 查验时间:2014-06-20 10:00:00 | 二等奖;",
				rows((ListView) main.findViewById(android.R.id.list), 2));
		AwaitLotteryActivity await = Screens.open(new Intent(RuntimeEnvironment.getApplication(), AwaitLotteryActivity.class));
		// The awaiting list holds only the scan made at the real time.
		assertTrue(rows((ListView) AccountTest.field(await, "list"), 1).startsWith("发票号码:00610088"));
		// A scan that has already been drawn can no longer be donated.
		assertEquals("该发票已开奖，不能捐赠", UInvoiceService.getService().donate("6", "C001").getInfo());
	}
}
