/*
 * Drives invoice QR scanning under Robolectric: the home menu opens CaptureActivity, test frames
 * are fed through the shadow camera's preview callback, and a decoded code leads to the invoice
 * screen, which loads its fields from the stub server. Other tests check that a codeless frame
 * leaves the scanner open and that the torch toggles flash mode. The camera is reached through a
 * static getter on the zxing CaptureActivity, which returns null once the camera has been
 * released.
 */
package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.solreto.invoicecheck.android.CaptureActivity;
import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.InvoiceInfoShowActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.UUser;
import com.solreto.invoicecheck.scan.SymbolPainter;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.UUserService;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Scanning an invoice's code: home menu → CaptureActivity on Robolectric's camera → the result screen. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/** The seed user logged in as LoginActivity does it, on a device whose camera focuses itself. */
	@Before
	public void setUp() throws Exception {
		Screens.reset();
		Application app = RuntimeEnvironment.getApplication();
		UUser user = UUserService.getService().login("13800138000", "123456", true);
		assertTrue(user.getInfo(), user.isState());
		new SPUserService(app).save(user);
		// The autofocus feature is declared on the shadow package manager before any scanner
		// opens.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
	}

	/** The scanner opened from the home menu's scan entry, its camera previewing. */
	private static ActivityController<CaptureActivity> scanner() {
		HomeActitity home = AppStart.home(new Intent(RuntimeEnvironment.getApplication(), HomeActitity.class));
		home.findViewById(R.id.check).performClick();
		ActivityController<CaptureActivity> scanner = Robolectric.buildActivity(CaptureActivity.class, Screens.next(home)).setup();
		// setup runs the full lifecycle, so by now the camera must be open and previewing, or
		// later frames would have no callback to reach.
		assertTrue(shadowOf(camera()).isPreviewing());
		return scanner;
	}

	private static Camera camera() {
		return com.google.zxing.android.CaptureActivity.getCamera();
	}

	/** Hands the camera an NV21 preview frame whose luminance is the given grey image. */
	private static void frame(byte[] grey) {
		Camera.Size size = camera().getParameters().getPreviewSize();
		// An NV21 frame is width × height luminance bytes plus half as many chroma bytes. copyOf
		// pads the chroma part with zeros; for a 640×480 preview that is 460800 bytes in total.
		shadowOf(camera()).invokePreviewCallback(Arrays.copyOf(grey, size.width * size.height * 3 / 2));
	}

	@Test
	public void aScannedCodeShowsItsInvoiceFromTheServer() {
		CaptureActivity scanner = scanner().get();
		assertEquals("将发票上的二维码放入框内，即可自动扫描\n光线暗时可打开闪光灯", ((TextView) scanner.findViewById(R.id.toast)).getText().toString());
		Camera.Size size = camera().getParameters().getPreviewSize();
		// The painted code carries the invoice code, number, amount and date separated by commas,
		// which the info screen later shows field by field.
		frame(SymbolPainter.frame("150001420010,00321456,1280.00,20140605", 4, 1, size.width, size.height));
		Intent shown = Screens.next(scanner);
		assertTrue(scanner.isFinishing());
		assertEquals("CODE", shown.getStringExtra("TYPE"));
		InvoiceInfoShowActivity info = Screens.open(shown);
		// The info screen fetches the invoice asynchronously. A non-empty invoice code field means
		// the server's answer has been rendered.
		Screens.await(() -> ((TextView) info.findViewById(R.id.fpdm_text)).length() > 0);
		String screen = Screens.show(info.getWindow().getDecorView());
		assertTrue(screen, screen.contains("发票代码 | 150001420010 | 发票号码 | 00321456 | 金额 | 1280.00"));
		assertTrue(screen, screen.contains("开票方 | 重庆山城餐饮有限公司"));
	}

	@Test
	public void aFrameWithoutACodeKeepsTheScannerOpen() {
		CaptureActivity scanner = scanner().get();
		Camera.Size size = camera().getParameters().getPreviewSize();
		byte[] grey = new byte[size.width * size.height];
		// A uniform grey frame contains no code, so decoding must fail without finishing the
		// scanner or starting another screen.
		Arrays.fill(grey, (byte) 200);
		frame(grey);
		// the decoder runs on AsyncTask's serial executor: once a later task has run, it is done
		boolean[] decoded = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(() -> decoded[0] = true);
		Screens.await(() -> decoded[0]);
		assertFalse(scanner.isFinishing());
		assertNull(shadowOf(scanner).getNextStartedActivity());
		assertTrue(shadowOf(camera()).isPreviewing());
	}

	@Test
	public void theTorchButtonSwitchesTheCameraFlashAndPauseReleasesTheCamera() {
		ActivityController<CaptureActivity> scanner = scanner();
		Camera camera = camera();
		View torch = scanner.get().findViewById(R.id.btn_light_control);
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		// The button's background drawable follows the flash state, torch_on while lit and
		// torch_off after the second click.
		assertEquals(R.drawable.torch_on, shadowOf(torch.getBackground()).getCreatedFromResId());
		torch.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertEquals(R.drawable.torch_off, shadowOf(torch.getBackground()).getCreatedFromResId());
		scanner.pause();
		assertTrue(shadowOf(camera).isReleased());
		// Pausing both releases the shadow camera and clears the static reference, so camera()
		// returns null afterwards.
		assertNull(camera());
	}
}
