/*
 * Covers the hand-entered invoice check: CheckActivity's field validation and amount formatting,
 * the result screen for matching, mismatched, void, unknown and already-checked invoices, and
 * HistoryActivity's list with its paging. The helpers chain together. form opens the form, and
 * enter fills it, presses check and returns the started intent or null. result opens that intent
 * and waits for the invoice view, so check runs the whole path from typed input to a loaded
 * result. Users are logged in through the real services, and outcomes are also read from the stub
 * store's checks table.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.android.CheckActivity;
import com.solreto.invoicecheck.android.HistoryActivity;
import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.InvoiceInfoShowActivity;
import com.solreto.invoicecheck.android.MainActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.UInvoice;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UInvoiceService;
import com.solreto.invoicecheck.service.UUserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Checking an invoice by hand, the result screen, and the history, against data/invoices.json. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceCheckTest {

	@Before
	public void setUp() throws Exception {
		Screens.reset();
	}

	/** Logs a user in as LoginActivity does: the service, then the stored user. */
	private static void login(String account) {
		new SPUserService(RuntimeEnvironment.getApplication()).save(UUserService.getService().login(account, "123456", true));
	}

	private static CheckActivity form() {
		return Screens.open(new Intent(RuntimeEnvironment.getApplication(), CheckActivity.class));
	}

	/** Fills the form and presses the check button; returns the screen it starts, or null. */
	private static Intent enter(CheckActivity form, String code, String number, String payer, String amount) {
		((EditText) form.findViewById(R.id.invoice_code)).setText(code);
		((EditText) form.findViewById(R.id.invoice_no)).setText(number);
		((EditText) form.findViewById(R.id.payer)).setText(payer);
		((EditText) form.findViewById(R.id.money)).setText(amount);
		// When validation fails a toast is shown and nothing is started, so the next started
		// activity is null. A passing form yields the result screen's intent.
		form.findViewById(R.id.btn_check).performClick();
		return shadowOf(form).getNextStartedActivity();
	}

	/** The result screen once its query has answered. */
	private static InvoiceInfoShowActivity result(Intent intent) {
		InvoiceInfoShowActivity show = Screens.open(intent);
		// The result screen answers its query asynchronously. Screens.await holds the test until
		// the invoice view turns visible, so no assertion reads a half-filled screen.
		Screens.await(() -> show.findViewById(R.id.invoice).getVisibility() == View.VISIBLE);
		return show;
	}

	private static InvoiceInfoShowActivity check(String code, String number, String payer, String amount) {
		return result(enter(form(), code, number, payer, amount));
	}

	private static int stamp(Activity a) {
		// The stamp shown is identified by the resource id its background drawable was created
		// from, which lets tests compare it directly with R.drawable ids.
		return shadowOf(a.findViewById(R.id.invoice_image_state).getBackground()).getCreatedFromResId();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void checkByHandFromTheHomeMenuSkippingLoginShowsTheResultAndItsShareDialog() throws Exception {
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		HomeActitity home = AppStart.home(AppStart.tab(main, "home"));
		home.findViewById(R.id.input_check).performClick();
		// Pressing input check while logged out first shows a dialog inviting login, and
		// cancelling it skips login and goes on to the form.
		Dialog prompt = Screens.dialog();
		assertEquals("登录用户扫描可以获得抽奖机会!", ((TextView) prompt.findViewById(R.id.exit_title)).getText().toString());
		prompt.findViewById(R.id.cannel).performClick();
		CheckActivity form = Screens.open(Screens.next(home));
		form.findViewById(R.id.check_care).performClick();
		// The precautions link opens a web page whose page title is the expected text.
		assertEquals("查验注意事项", Screens.page(Screens.next(form)));
		Intent check = enter(form, "150001420010", "00321456", "重庆江北商贸有限公司", "1280");
		// Form intents carry TYPE CHECK, which sets them apart from scanned codes (CODE) and
		// history rows (IID) that open the same result screen.
		assertEquals("CHECK", check.getStringExtra("TYPE"));
		InvoiceInfoShowActivity show = result(check);
		assertEquals("00321456", text(show, R.id.fphm_text));
		// kpf_text shows a name from the stub's invoice record that was not typed into the form.
		assertEquals("重庆山城餐饮有限公司", text(show, R.id.kpf_text));
		// The typed 1280 is shown with two decimals.
		assertEquals("1280.00", text(show, R.id.money_text));
		assertEquals(R.drawable.invoice_normal_yes, stamp(show));
		assertTrue(text(show, R.id.demo_text).startsWith("1、输入查验不纳入发票查验抽奖系统。"));
		// While logged out, a hand check offers no donation and leaves the checks table empty.
		assertFalse(shown(show, R.id.donate_btn));
		assertTrue(StubServer.store().table("checks").isEmpty());

		show.findViewById(R.id.share_btn).performClick();
		GridView share = (GridView) Screens.dialog().findViewById(R.id.gridView_sing);
		// The share dialog's grid offers four share targets.
		assertEquals(4, share.getAdapter().getCount());
	}

	/** The history tab of MainActivity, once its first page has come. */
	private static HistoryActivity history() {
		MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("main_check", 2));
		HistoryActivity history = Screens.open(AppStart.tab(main, "history"));
		// The list adapter is only set once the first page has arrived, so a null adapter means
		// the page is still loading.
		Screens.await(() -> history.getListAdapter() != null);
		return history;
	}

	@Test
	public void historyListsTheUsersChecksAndOpensOneAsResultByIid() throws Exception {
		login("13800138000");
		// A check made straight through the service with type MACHINE lands in the user's history
		// without using the form.
		UInvoiceService.getService().inputQuery("MACHINE", "150001420010", "00321457", "356.50", "重庆渝中科技有限公司");
		HistoryActivity history = history();
		// The header shows 5 after this single valid check.
		assertEquals("5", text(history, R.id.txt_head));
		ListView list = history.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// Rows are laid out only after the adapter count changes, so the test waits for the child
		// view before reading its text.
		Screens.await(() -> list.getChildCount() == 1);
		assertTrue(Screens.show(list.getChildAt(0)).startsWith("00321457 | "));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = Screens.next(history);
		// A history row opens the result with TYPE IID, so the invoice is looked up by its id
		// rather than by its code and number.
		assertEquals("IID", open.getStringExtra("TYPE"));
		InvoiceInfoShowActivity show = result(open);
		assertEquals("重庆渝中科技有限公司", text(show, R.id.fkfmc_text));
		assertEquals(R.drawable.invoice_normal_yes, stamp(show));
		// Opened from history, the result screen hides invoice_bottom.
		assertFalse(shown(show, R.id.invoice_bottom));
	}

	@Test
	public void formRejectsEachMissingOrShortFieldBeforeChecking() throws Exception {
		CheckActivity form = form();
		// In each case one field is empty or one digit short (11 digits instead of 12 for the
		// code, 7 instead of 8 for the number). The last column is the toast that must follow.
		String[][] cases = {
				{ "", "00321456", "付款方", "1", "请输入发票代码" },
				{ "15000142001", "00321456", "付款方", "1", "请输入正确位数的发票代码" },
				{ "150001420010", "", "付款方", "1", "请输入发票号码" },
				{ "150001420010", "0032145", "付款方", "1", "请输入正确位数的发票号码" },
				{ "150001420010", "00321456", "", "1", "请输入付款方名称" },
				{ "150001420010", "00321456", "付款方", "", "请输入开票金额" } };
		// The same form is reused for every case. Each submit is rejected, so none of them starts
		// a screen.
		for (String[] c : cases) {
			assertNull(enter(form, c[0], c[1], c[2], c[3]));
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void amountWatcherKeepsTwoDecimalsAndNineDigits() throws Exception {
		EditText money = (EditText) form().findViewById(R.id.money);
		// Pairs of typed text and what the watcher leaves: a lone point is removed, a leading zero
		// before a digit is dropped, a third decimal is cut, a tenth integer digit is cut, and 0.5
		// stays as it is.
		String[][] cases = { { ".", "" }, { "05", "5" }, { "12.345", "12.34" }, { "1234567890", "123456789" },
				{ "0.5", "0.5" } };
		for (String[] c : cases) {
			money.setText(c[0]);
			// c[0] is passed as the assertion message, so a failure names the input that caused
			// it.
			assertEquals(c[0], c[1], money.getText().toString());
		}
	}

	@Test
	public void matchingEntryIsValidButNoLotteryChanceAndMismatchShowsTheDiscrepancy() throws Exception {
		login("13800138000");
		// 356.5 is accepted against the register's 356.50, so writing the amount differently still
		// matches.
		InvoiceInfoShowActivity show = check("150001420010", "00321457", "重庆渝中科技有限公司", "356.5");
		assertEquals(R.drawable.invoice_normal_yes, stamp(show));
		// a hand check does not enter the lottery: no chance to donate
		assertFalse(shown(show, R.id.donate_btn));
		// The check is stored on the stub with valid true.
		assertTrue(StubServer.store().table("checks").get(0).get("valid").getAsBoolean());
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing back on a matching result starts a screen with no extras.
		assertNull(shadowOf(show).getNextStartedActivity().getExtras());

		// Same code and number, but a different payer from the register's, so the discrepancy
		// stamp shows and fkfmc_text shows the register's payer.
		show = check("150001420010", "00321456", "重庆渝中科技有限公司", "1280");
		assertEquals(R.drawable.invoice_discrepancy, stamp(show));
		assertEquals("重庆江北商贸有限公司", text(show, R.id.fkfmc_text));
		assertFalse(shown(show, R.id.donate_btn));
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Pressing back on a mismatch reopens the form with the typed payer still filled in.
		CheckActivity again = Screens.open(shadowOf(show).getNextStartedActivity());
		assertEquals("重庆渝中科技有限公司", ((EditText) again.findViewById(R.id.payer)).getText().toString());
	}

	@Test
	public void voidInvoiceShowsItsStampAndColourWithoutDonating() throws Exception {
		login("13800138000");
		InvoiceInfoShowActivity show = check("150001420011", "00415230", "重庆江北商贸有限公司", "5600");
		assertEquals(R.drawable.invoice_invalid, stamp(show));
		// The code text takes the colour reserved for void invoices.
		assertEquals(show.getResources().getColor(R.color.invoice_state_zfp), ((TextView) show.findViewById(R.id.fpdm_text)).getCurrentTextColor());
		assertFalse(shown(show, R.id.donate_btn));
		// A void invoice is still recorded, with valid false.
		assertFalse(StubServer.store().table("checks").get(0).get("valid").getAsBoolean());
	}

	@Test
	public void scannedTextNamesAnInvoiceAndWarnsWhereItDiffersFromTheRegister() throws Exception {
		login("13800138000");
		Intent scan = new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoShowActivity.class).putExtra("TYPE", "CODE");
		// A scanned code holds the code, number, amount and date separated by commas. The trailing
		// NUL character must not stop it being read.
		InvoiceInfoShowActivity show = result(scan.putExtra("parameter", "150001420012,00500002,88.00,20140612\0"));
		assertEquals(R.drawable.invoice_normal_yes, stamp(show));
		assertEquals("重庆渝中科技有限公司", text(show, R.id.fkfmc_text));
		// putExtra replaces the parameter on the same intent. The amount 8800.00 differs from the
		// register's 88.00, which gives the warning stamp and text.
		show = result(scan.putExtra("parameter", "150001420012,00500002,8800.00,20140612"));
		assertEquals(R.drawable.invoice_normal_warn, stamp(show));
		assertEquals("二维码信息与发票登记信息不一致，请核对票面信息。", text(show, R.id.demo_text));
	}

	@Test
	public void invoiceNotInTheRegisterShowsTheServersInfo() throws Exception {
		InvoiceInfoShowActivity show = check("150001420010", "99999999", "重庆江北商贸有限公司", "1280");
		// Number 99999999 is not in the register. The server's info goes into error_text, and the
		// invoice details are made invisible rather than gone.
		assertTrue(shown(show, R.id.error_text));
		assertEquals("未查询到该发票信息，请核对发票代码和发票号码。", text(show, R.id.error_text));
		assertEquals(View.INVISIBLE, show.findViewById(R.id.invoice_info).getVisibility());
	}

	@Test
	public void secondUserCheckingTheSameInvoiceSeesItAlreadyCheckedAndGetsNoPoints() throws Exception {
		// A second user is added to the store. login passes the same password for both accounts.
		StubServer.store().add("users", "{\"u_id\":\"2\",\"u_account\":\"13900139000\",\"u_mobile_no\":\"13900139000\",\"u_name\":\"李四\","
				+ "\"u_pwd\":\"8d969eef6ecad3c29a3a629280e686cf0c3f5d5a86aff3ca12020c923adc6c92\"}");
		login("13800138000");
		assertEquals(R.drawable.invoice_normal_yes, stamp(check("150001420010", "00321456", "重庆江北商贸有限公司", "1280")));
		login("13900139000");
		InvoiceInfoShowActivity show = check("150001420010", "00321456", "重庆江北商贸有限公司", "1280");
		// The second user's check of an invoice the first user already checked gets the no_2
		// stamp.
		assertEquals(R.drawable.invoice_normal_no_2, stamp(show));
		assertFalse(shown(show, R.id.donate_btn));
		// Looked up by the second check's s_id, the stored state is still NORMAL_YES, so the stamp
		// differs from the stored state.
		UInvoice his = UInvoiceService.getService().historyQuery(StubServer.store().table("checks").get(1).get("s_id").getAsString());
		assertEquals(InterFace.INVOICE_CHECK_STATE.NORMAL_YES.ecode, his.get_state());
		// Opened as the second user, the history header shows 0, because the repeat check earned
		// no points.
		assertEquals("0", text(history(), R.id.txt_head));
	}

	/** Drags a finger over pull from y0 to y1 in steps, as a user pulls the list. */
	private static void drag(View pull, int y0, int y1) {
		// Ten MOVE events 10 ms apart split the distance into tenths. For example, from 780 to 20
		// each step moves 76 px up, and integer division keeps every y whole. x stays at 100.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	@Test
	public void historyOfMoreThanOnePageLoadsMoreAtTheFootAndReloadsAtTheHead() throws Exception {
		login("13800138000");
		// 21 checks are one more than the first page of 20 holds.
		for (int i = 0; i < 21; i++) {
			UInvoiceService.getService().inputQuery("MACHINE", "150001420013", "00610088", "45.80", "个人");
		}
		HistoryActivity history = history();
		ListView list = history.getListView();
		PullToRefreshView pull = (PullToRefreshView) history.findViewById(R.id.main_pull_refresh_view);
		assertEquals(20, list.getAdapter().getCount());
		// The footer view (id 11) is visible while another page may follow.
		assertEquals(View.VISIBLE, pull.findViewById(11).getVisibility());
		// The list must show its last row before an upward drag counts as a pull at the foot.
		list.setSelection(19);
		Screens.await(() -> list.getLastVisiblePosition() == 19);
		int h = pull.getHeight();
		drag(pull, h - 20, 20);
		// The second page brings the 21st row.
		Screens.await(() -> list.getAdapter().getCount() == 21);
		assertEquals(21, list.getCount());
		list.setSelection(20);
		Screens.await(() -> list.getLastVisiblePosition() == 20);
		// Another pull at the foot finds nothing more. The toast shows and the footer is hidden.
		drag(pull, h - 20, 20);
		assertEquals("暂无新数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, pull.findViewById(11).getVisibility());

		list.setSelection(0);
		Screens.await(() -> list.getFirstVisiblePosition() == 0);
		// A downward drag from the top reloads from the first page, dropping back to 20 rows.
		drag(pull, 20, h - 20);
		Screens.await(() -> list.getAdapter().getCount() == 20);
		// A fresh layout is forced so that ListView's own count catches up with the reloaded
		// adapter before it is read.
		list.requestLayout();
		Screens.await(() -> !list.isLayoutRequested());
		assertEquals(20, list.getCount());
	}
}
