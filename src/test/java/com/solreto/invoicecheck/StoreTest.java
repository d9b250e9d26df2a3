/*
 * Drives the points store and the user's coupon screens under Robolectric against the stub server,
 * checking both what the screens show and what the server's tables hold afterwards. Each test
 * starts from Screens.reset, logs in through login() when the screen needs a session, and opens
 * each next screen from the intent the previous one started. Exchanges and coupon uses pass
 * through the app's prompt dialog (the one holding exit_title) before the request is sent. The
 * ledger and stock are then read straight from the stub store through booked and coupon.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.LemiActivity;
import com.solreto.invoicecheck.android.MyCouponDetailActivity;
import com.solreto.invoicecheck.android.MyCouponListActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.StoreDetailActivity;
import com.solreto.invoicecheck.android.StoreListActivity;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The points store (list, type drawer, exchange) and the user's coupons (list, QR code, use). */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	@Before
	public void setUp() throws Exception {
		// Earlier tests change tables and the saved session, so each test needs the server's seed
		// data and no cached statics again.
		Screens.reset();
	}

	/** Logs the seed user in as LoginActivity does. */
	static void login() {
		// Runs the login on the test thread and saves its result, so screens opened later find a
		// session as they would after a real login.
		new SPUserService(RuntimeEnvironment.getApplication()).save(UUserService.getService().login("13800138000", "123456", true));
	}

	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the drawer's handle and lets it slide. */
	static void tapHandle(Activity a) {
		a.findViewById(R.id.handle).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Clicks cell i of a list or grid once it is on screen. */
	static void click(AdapterView<?> v, int i) {
		// Rows may not be laid out yet even when the adapter has data, and getChildAt(i) would
		// then return null; getChildAt counts on-screen rows, so i is only a position while the
		// list is scrolled to the top.
		Screens.await(() -> v.getChildCount() > i);
		v.performItemClick(v.getChildAt(i), i, v.getItemIdAtPosition(i));
	}

	static String row(AdapterView<?> v, int i) {
		Screens.await(() -> v.getChildCount() > i);
		return Screens.show(v.getChildAt(i));
	}

	/** The newest dialog built on activity_exit (the app's prompts), once shown. */
	static Dialog prompt() {
		Dialog[] d = new Dialog[1];
		// Assigning inside the condition keeps the dialog that met it; requiring exit_title passes
		// over dialogs built from other layouts.
		Screens.await(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(R.id.exit_title) != null);
		// Clears the shown dialogs so the next prompt() waits for a new dialog instead of
		// returning this one again.
		ShadowDialog.reset();
		return d[0];
	}

	static String promptText(Dialog d) {
		return ((TextView) d.findViewById(R.id.exit_title)).getText().toString();
	}

	/** The text of the newest custom toast (BaseActivity.customToast), once shown. */
	static String customToast() {
		// Any toast ends the wait, so a toast left from an earlier step would be read at once;
		// callers reset ShadowToast between steps.
		Screens.await(() -> ShadowToast.getLatestToast() != null);
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast)).getText().toString();
	}

	/** Opens the coupon detail intent names, sets its stepper to n and confirms the exchange. */
	static StoreDetailActivity exchange(Intent intent, int n) {
		StoreDetailActivity d = Screens.open(intent);
		Screens.await(() -> text(d, R.id.store_detail_c_name).length() > 0);
		// The loop relies on the stepper starting at 1: n taps minus one, so n = 3 taps
		// store_detail_add twice.
		for (int i = 1; i < n; i++) {
			d.findViewById(R.id.store_detail_add).performClick();
		}
		d.findViewById(R.id.store_detail_button).performClick();
		// The button only raises the prompt; the exchange is requested once the prompt's confirm
		// is clicked.
		prompt().findViewById(R.id.confirm).performClick();
		return d;
	}

	/** The sum of the seed user's ledger rows of a type. */
	static int booked(String type) {
		int sum = 0;
		// Exchanges are booked as negative rows, so three coupons at 100 points each sum to -300
		// under EXCHANGE.
		for (JsonObject r : StubServer.store().table("scores")) {
			if (r.get("u_id").getAsString().equals("1") && r.get("s_type").getAsString().equals(type)) {
				sum += r.get("s_score").getAsInt();
			}
		}
		return sum;
	}

	static JsonObject coupon(String id) {
		return StubServer.store().find("coupons", "c_id", id);
	}

	/** Asks to use the coupon shown and waits for the answer in the hint line. */
	static String use(MyCouponDetailActivity d) {
		Screens.await(() -> text(d, R.id.mycoupon_name).length() > 0);
		d.findViewById(R.id.confirm_btn).performClick();
		prompt().findViewById(R.id.confirm).performClick();
		// The hint stays empty until the server answers; by then the use button is gone, whether
		// the coupon was accepted or refused.
		Screens.await(() -> text(d, R.id.confirm_detail_hint).length() > 0);
		assertEquals(View.GONE, d.findViewById(R.id.confirm_btn).getVisibility());
		return text(d, R.id.confirm_detail_hint);
	}

	@Test
	public void storeListFromHomeShowsValidCouponsAndTheDrawerFiltersByType() throws Exception {
		HomeActitity home = AppStart.home(intent(HomeActitity.class));
		home.findViewById(R.id.intergral_mall).performClick();
		StoreListActivity store = Screens.open(Screens.next(home));
		ListView list = store.getListView();
		// Three coupons are listed; rows 0 and 1 show a limited stock (claimed 20, left 80) and an
		// unlimited one.
		Screens.await(() -> list.getCount() == 3);
		assertTrue(row(list, 0).contains("好味快餐代金券 | 优  惠:满50减10 | 已  领:20 | 剩  余:80"));
		assertTrue(row(list, 1).contains("剩  余:不限量"));
		View content = store.findViewById(R.id.content);
		// Opening the drawer shows a grid of four entries, "all" first; picking entry 1 closes the
		// drawer, sets the title and reloads the list with that type's one coupon.
		tapHandle(store);
		assertEquals(View.VISIBLE, content.getVisibility());
		AdapterView<?> grid = (AdapterView<?>) content;
		assertEquals(4, grid.getCount());
		assertEquals("全部", row(grid, 0));
		click(grid, 1);
		assertEquals(View.GONE, content.getVisibility());
		assertEquals("餐饮美食", text(store, R.id.store_type_title));
		Screens.await(() -> list.getCount() == 1);
		assertTrue(row(list, 0).contains("好味快餐代金券"));
	}

	@Test
	public void exchangeTakesThePointsAndItsResultReloadsTheList() throws Exception {
		login();
		StoreListActivity store = Screens.open(intent(StoreListActivity.class));
		ListView list = store.getListView();
		click(list, 0);
		Intent toDetail = Screens.next(store);
		StoreDetailActivity detail = exchange(toDetail, 3);
		assertEquals("2014-07-01至2099-12-31", text(detail, R.id.store_detail_time));
		assertEquals("100", text(detail, R.id.store_detail_c_circulation));
		// the stepper went to 3; 100 points each
		Dialog done = prompt();
		assertEquals("兑换成功。扣取300积分,详情请见我的优惠券！", promptText(done));
		assertEquals(R.drawable.exit_ok, shadowOf(((ImageView) done.findViewById(R.id.exit_image)).getDrawable()).getCreatedFromResId());
		assertEquals(-300, booked("EXCHANGE"));
		// The seed stock of 80 (see exchangeNeedsEnoughPointsAndStock) minus the three exchanged
		// gives 77.
		assertEquals(77, coupon("1").get("c_amount").getAsInt());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Result code 1 is what tells the list that an exchange happened.
		assertEquals(1, shadowOf(detail).getResultCode());
		// Hands the detail's result to the list as onActivityResult would; the list reloads and
		// shows the lowered remainder.
		shadowOf(store).receiveResult(toDetail, 1, null);
		Screens.await(() -> row(list, 0).contains("剩  余:77"));
	}

	@Test
	public void myCouponsFromTheUserCentreListTheUnusedOnes() throws Exception {
		// five more held coupons, older than the seed's: all seven come on the first page
		for (int i = 0; i < 5; i++) {
			// Inserted with an earlier create time than the seed's two unused records, so they
			// list after them: 5 + 2 = 7 rows.
			StubServer.store().table("coupon_records").add(0, JsonParser.parseString("{\"rur_id\":\"900" + i
					+ "\",\"u_id\":\"1\",\"c_id\":\"1\",\"r_create_time\":\"2014-07-02 10:00:00\",\"r_used\":false}").getAsJsonObject());
		}
		login();
		LemiActivity lemi = Screens.open(intent(LemiActivity.class));
		Screens.await(() -> text(lemi, R.id.userName).length() > 0);
		// Calls the screen's click handler directly; the handler is given no view.
		lemi.myCoupon(null);
		MyCouponListActivity mine = Screens.open(Screens.next(lemi));
		ListView list = mine.getListView();
		Screens.await(() -> list.getCount() == 7);
		assertTrue(row(list, 0).contains("万家百货九折券 | 优惠:全场九折 | 商家:万家百货 | 类型:购物百货"));
		assertTrue(row(list, 1).contains("好味快餐早餐券"));
	}

	@Test
	public void myCouponDetailShowsItsQrCodeAndUsesIt() throws Exception {
		login();
		MyCouponListActivity mine = Screens.open(intent(MyCouponListActivity.class));
		ListView list = mine.getListView();
		click(list, 0);
		MyCouponDetailActivity detail = Screens.open(Screens.next(mine));
		Screens.await(() -> text(detail, R.id.mycoupon_name).length() > 0);
		// The QR bitmap's pixels are decoded with ZXing; the code carries the record id 8003.
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.mycoupon_sdcode)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("8003", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		assertEquals("使用成功!", use(detail));
		// The used record leaves the list, down from the seed's two unused records to one.
		assertEquals(1, list.getCount());
		assertTrue(StubServer.store().find("coupon_records", "rur_id", "8003").get("r_used").getAsBoolean());
	}

	@Test
	public void exchangeNeedsEnoughPointsAndStock() throws Exception {
		login();
		// Replaces the user's ledger with one 350-point entry so the balance is known exactly.
		StubServer.store().table("scores").removeIf(r -> r.get("u_id").getAsString().equals("1"));
		StubServer.store().add("scores", "{\"u_id\":\"1\",\"s_type\":\"SIGNIN\",\"s_score\":350,\"s_create_time\":\"2024-01-01 09:00:00\"}");
		// 4 x 100 points > 350
		StoreDetailActivity detail = exchange(intent(StoreDetailActivity.class).putExtra("id", "1"), 4);
		assertEquals("操作失败，请稍后再试！", customToast());
		// Clears the first failure's toast so the next customToast() waits for the second one.
		ShadowToast.reset();
		// coupon 3 has one left
		exchange(intent(StoreDetailActivity.class).putExtra("id", "3"), 2);
		assertEquals("操作失败，请稍后再试！", customToast());
		// Neither failed exchange booked points or took stock.
		assertEquals(0, booked("EXCHANGE"));
		assertEquals(80, coupon("1").get("c_amount").getAsInt());
		assertEquals(1, coupon("3").get("c_amount").getAsInt());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A failed exchange does not return result code 1, so the list would not reload.
		assertTrue(shadowOf(detail).getResultCode() != 1);
	}

	@Test
	public void aCouponIsRefusedOnceUsedOrPastItsEnd() throws Exception {
		login();
		MyCouponListActivity mine = Screens.open(intent(MyCouponListActivity.class));
		click(mine.getListView(), 0);
		Intent toDetail = Screens.next(mine);
		assertEquals("使用成功!", use(Screens.open(toDetail)));
		assertEquals("该优惠卷已使用过!", use(Screens.open(toDetail)));
		assertEquals("该优惠卷已过期!", use(Screens.open(intent(MyCouponDetailActivity.class).putExtra("id", "8001"))));
	}

	@Test
	public void myCouponTypeFilterWorksWithMoreTypesThanTheGridShows() throws Exception {
		// Adds 57 types, more than the grid shows at once, which the check on child count below
		// confirms.
		for (int i = 4; i <= 60; i++) {
			StubServer.store().add("coupon_types", "{\"ct_id\":\"" + i + "\",\"ct_name\":\"类型" + i + "\"}");
		}
		login();
		MyCouponListActivity mine = Screens.open(intent(MyCouponListActivity.class));
		ListView list = mine.getListView();
		Screens.await(() -> list.getCount() == 2);
		tapHandle(mine);
		AdapterView<?> grid = (AdapterView<?>) mine.findViewById(R.id.content);
		Screens.await(() -> grid.getChildCount() > 0);
		assertTrue(grid.getChildCount() < grid.getCount());
		click(grid, 2);
		assertEquals("购物百货", text(mine, R.id.coupon_type_title));
		Screens.await(() -> list.getCount() == 1);
		tapHandle(mine);
		click(grid, 0);
		Screens.await(() -> list.getCount() == 2);
		// 购物百货, then 全部 while it loads: both fetches come back before the list hears of either
		tapHandle(mine);
		click(grid, 2);
		Thread shopping = (Thread) AccountTest.field(mine, "mThread");
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		shopping.join(10000);
		((Thread) AccountTest.field(mine, "mThread")).join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getCount());
		assertTrue(row(list, 1).contains("好味快餐早餐券"));
	}
}
