/*
 * Tests the payer-card screens against the stub server: listing the user's cards, adding one
 * through the form, showing a card as a vCard QR code, and deleting one after a long press. setUp
 * logs the seed user in and saves the session, so each screen runs as that user; the seed holds
 * three cards, and card 3 is refused to this user. Helpers find rows and labelled views by their
 * visible text, fill the form with the type chosen from a dialog list, and decode the shown QR
 * bitmap with ZXing.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solreto.invoicecheck.android.AddBusinessActivity;
import com.solreto.invoicecheck.android.BusinessActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.ShowBusinessActivity;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;
import com.solreto.invoicecheck.service.UVcardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Payer cards: BusinessActivity, AddBusinessActivity, ShowBusinessActivity against VcardHandles. */
@RunWith(RobolectricTestRunner.class)
public class VcardTest {

	/** The seed user logged in as LoginActivity does it. */
	@Before
	public void setUp() throws Exception {
		Screens.reset();
		UUser user = UUserService.getService().login("13800138000", "123456", true);
		// The user's info is the failure message, so a refused login shows the server's reason.
		assertTrue(user.getInfo(), user.isState());
		new SPUserService(RuntimeEnvironment.getApplication()).save(user);
	}

	@Test
	public void listShowsOnlyTheUsersCards() {
		// The table holds three cards, but only two are listed for this user.
		assertEquals("示例贸易有限公司 / 张三", rows(list().getListView()));
	}

	@Test
	public void aListedCardShowsAsItsVcardQrCode() throws Exception {
		BusinessActivity list = list();
		pick(list.getListView(), "张三", false);
		ShowBusinessActivity show = Screens.open(Screens.next(list));
		// The card loads in the background, so the name is empty until it arrives.
		Screens.await(() -> ((TextView) show.findViewById(R.id.name)).length() > 0);
		assertEquals("付款单位详情 | 张三 | 身份证:11010519491231002X", Screens.show(show.getWindow().getDecorView()));
		// The vCard's CLASS is the type code (1 for the ID card here, 3 for the taxpayer number in
		// the add test) and its UID is the number.
		assertEquals("BEGIN:VCARD\r\nVERSION:4.0\r\nN:张三\r\nCLASS:1\r\nUID:11010519491231002X\r\nEND:VCARD", qr(show));
	}

	@Test
	public void addedCardShowsAsQrCodeAndJoinsTheList() throws Exception {
		BusinessActivity list = list();
		click(list, "添加");
		AddBusinessActivity add = Screens.open(Screens.next(list));
		save(add, "王五商店", "纳税人识别号", "91330100MA27XL0E2Y");
		ShowBusinessActivity show = Screens.open(Screens.next(add));
		// The form finishes once it has started the show screen.
		assertTrue(add.isFinishing());
		assertEquals("付款单位详情 | 王五商店 | 纳税人识别号:91330100MA27XL0E2Y", Screens.show(show.getWindow().getDecorView()));
		assertEquals("BEGIN:VCARD\r\nVERSION:4.0\r\nN:王五商店\r\nCLASS:3\r\nUID:91330100MA27XL0E2Y\r\nEND:VCARD", qr(show));
		// Back on the show screen starts a fresh list rather than returning to the old one, and
		// the new card appears in it.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		BusinessActivity again = Screens.open(Screens.next(show));
		Screens.await(() -> again.getListAdapter() != null);
		assertEquals("示例贸易有限公司 / 张三 / 王五商店", rows(again.getListView()));
	}

	@Test
	public void longPressDeletesACardOnceConfirmed() {
		BusinessActivity list = list();
		pick(list.getListView(), "张三", true);
		AlertDialog confirm = (AlertDialog) Screens.dialog();
		// The OK label sits on the negative button, and that button is the one that deletes.
		assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.await(() -> list.getListAdapter().getCount() == 1);
		assertEquals("示例贸易有限公司", rows(list.getListView()));
		assertNull(StubServer.store().find("vcards", "v_id", "2"));
	}

	@Test
	public void numberIsCheckedByItsType() throws Exception {
		AddBusinessActivity add = Robolectric.buildActivity(AddBusinessActivity.class).setup().get();
		// An 18-digit number with a wrong check digit fails the ID-card rule; the next save fails
		// because the number contains Chinese characters.
		save(add, "张三", "身份证", "110105194912310021");
		assertEquals("身份证无效，不是合法的身份证号码", ShadowToast.getTextOfLatestToast());
		save(add, "张三", "组织机构代码", "代码12345678");
		assertEquals("证件号码不能使用中文", ShadowToast.getTextOfLatestToast());
		// Neither refused save started a screen or stored a card.
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(3, StubServer.store().table("vcards").size());
		// the same number passes the ID-card rule once its check digit is right
		save(add, "张三", "身份证", "11010519491231002X");
		// Once saved, the card's type reaches the show screen as v_type "1".
		assertEquals("1", Screens.next(add).getStringExtra("v_type"));
	}

	@Test
	public void emptyFieldsAreAskedFor() throws Exception {
		AddBusinessActivity add = Robolectric.buildActivity(AddBusinessActivity.class).setup().get();
		click(add, "保存");
		// The fields are checked in order: the unit first, then the type, then the number.
		assertEquals("请输入开票单位", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.business_unit)).setText("张三");
		click(add, "保存");
		assertEquals("请选择证件类型", ShadowToast.getTextOfLatestToast());
		save(add, "张三", "身份证", "");
		assertEquals("请输入证件号码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals(3, StubServer.store().table("vcards").size());
	}

	@Test
	public void anotherUsersCardCanBeNeitherDeletedNorShown() throws Exception {
		// The service refuses a card that belongs to another user as if it did not exist, and the
		// row stays in the store.
		Result result = UVcardService.getService().delete("3");
		assertFalse(result.isState());
		assertEquals("名片不存在", result.getInfo());
		assertNotNull(StubServer.store().find("vcards", "v_id", "3"));
		ShowBusinessActivity show = Screens.open(new Intent(RuntimeEnvironment.getApplication(),
				ShowBusinessActivity.class).putExtra("v_id", "3"));
		// The show screen only toasts the failure and leaves the name empty.
		Screens.await(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((TextView) show.findViewById(R.id.name)).length());
	}

	/** BusinessActivity with its cards loaded. */
	private static BusinessActivity list() {
		BusinessActivity list = Robolectric.buildActivity(BusinessActivity.class).setup().get();
		// The adapter is set only once the load finishes, so a non-null adapter means the rows are
		// there.
		Screens.await(() -> list.getListAdapter() != null);
		return list;
	}

	/** What each row of a list shows, " / "-separated. */
	private static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows are built through getView rather than read from on-screen children, so rows
			// beyond the visible area count too.
			sb.append(i > 0 ? " / " : "").append(Screens.show(lv.getAdapter().getView(i, null, lv)));
		}
		return sb.toString();
	}

	/** Clicks (or long-presses) the row showing text. */
	private static void pick(ListView lv, String text, boolean longPress) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			if (Screens.show(row).equals(text)) {
				if (longPress) {
					// Calls the long-click listener directly, with the row's position as its id.
					lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
				} else {
					lv.performItemClick(row, i, i);
				}
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Clicks the first visible view of the activity labelled text. */
	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text, v);
		v.performClick();
	}

	private static View find(View v, String text) {
		// Hidden subtrees are skipped, so a hidden view with the same label is never matched.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Fills in the add form, choosing the type in its dialog, and presses save. */
	private static void save(AddBusinessActivity add, String unit, String type, String number) {
		((EditText) add.findViewById(R.id.business_unit)).setText(unit);
		add.findViewById(R.id.business_type).performClick();
		// The type is picked by its label from the list in the dialog that the type field opens.
		pick((ListView) Screens.dialog().findViewById(android.R.id.list), type, false);
		((EditText) add.findViewById(R.id.business_number)).setText(number);
		click(add, "保存");
	}

	/** The text of the QR code an activity shows in business_qr. */
	private static String qr(Activity activity) throws Exception {
		Bitmap b = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.business_qr)).getDrawable()).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// If the image holds no readable code, decode throws and the test fails.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
	}
}
