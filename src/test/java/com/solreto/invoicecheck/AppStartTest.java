/*
 * Drives the app's launch against the stub server under Robolectric. A first start goes through
 * the welcome guide and the disclaimer into MainActivity's four tabs and the home screen's banners
 * and notice, and a second start skips the guide. A version record added to the stub store turns
 * the launch into an update prompt, whose answer is handed back to the launching IsforceActivity.
 * CommunalService.getInitial is driven with one bad reply of each kind, and the Result it fills is
 * checked each time.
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
import android.widget.TextView;

import com.solreto.invoicecheck.android.HistoryActivity;
import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.IsforceActivity;
import com.solreto.invoicecheck.android.LemiActivity;
import com.solreto.invoicecheck.android.MainActivity;
import com.solreto.invoicecheck.android.MoreActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.WelcomeActivity;
import com.solreto.invoicecheck.android.dialog.DisclaimerDialogActivity;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.service.CommunalService;
import com.solreto.invoicecheck.utils.CommonStatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts its launch from the same point.
		Screens.reset();
	}

	@Test
	public void startFollowsGuideAndDisclaimerToHomeWithServerBannersAndNotice() throws Exception {
		// Before the disclaimer has been confirmed, the launch's first started screen is
		// WelcomeActivity, and AppStart.guide walks it through to the disclaimer.
		WelcomeActivity welcome = Screens.open(Screens.next(AppStart.launch()));
		DisclaimerDialogActivity disclaimer = AppStart.guide(welcome);
		disclaimer.findViewById(R.id.confirm).performClick();
		// The read passes false as its default, so this assertion fails both when the flag was
		// never written and when it was written false.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("INSTALL", 0).getBoolean("STATE", false));
		// After confirming, the disclaimer's next started screen is MainActivity, opened here so
		// its tabs can be inspected.
		MainActivity main = Screens.open(Screens.next(disclaimer));
		// AppStart.tab returns the intent behind a tab tag, and each is compared by its
		// component's class name.
		assertEquals(HomeActitity.class.getName(), AppStart.tab(main, "home").getComponent().getClassName());
		assertEquals(LemiActivity.class.getName(), AppStart.tab(main, "user").getComponent().getClassName());
		assertEquals(HistoryActivity.class.getName(), AppStart.tab(main, "history").getComponent().getClassName());
		assertEquals(MoreActivity.class.getName(), AppStart.tab(main, "more").getComponent().getClassName());
		// Opening the home tab loads the server's banners, and the three images from the stub data
		// end up in CommonStatic's shared bitmap list.
		AppStart.home(AppStart.tab(main, "home"));
		assertEquals(3, CommonStatic.getBitMap().size());
		// The notice dialog is found by a view id it contains, and its title must be the one the
		// stub server serves.
		Dialog notice = Screens.dialog(R.id.news_title);
		assertEquals("积分商城上线", ((TextView) notice.findViewById(R.id.news_title)).getText().toString());
		// the guide is shown once: the next start goes straight to MainActivity
		Intent again = Screens.next(Screens.open(Screens.next(AppStart.launch())));
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
	}

	/**
	 * Adds a version 2 record named 1.1 to the stub's versions table. force becomes the isforce
	 * field, so the same record describes either an optional or a compulsory update.
	 */
	private void updatePrompt(boolean force) throws Exception {
		StubServer.store().add("versions", "{\"v_type\":\"ANDROID\",\"version_code\":2,\"version_name\":\"1.1\","
				+ "\"name\":\"invoicecheck\",\"isforce\":" + force + ",\"description\":\"修复若干问题\","
				+ "\"url\":\"res/apk/invoicecheck.apk\"}");
	}

	/** Opens the update prompt, presses button (0: a touch outside it) and hands its result back to the launcher. */
	private IsforceActivity answerUpdate(boolean force, int button) throws Exception {
		updatePrompt(force);
		IsforceActivity gate = AppStart.launch();
		Intent prompt = Screens.next(gate);
		// The gate's first started intent carries operate=update, and it is the same dialog
		// activity that shows the disclaimer.
		assertEquals("update", prompt.getStringExtra("operate"));
		DisclaimerDialogActivity dialog = Screens.open(prompt);
		// The description from the version record must appear among the dialog's visible texts.
		assertTrue(Screens.show(dialog.getWindow().getDecorView()).contains("修复若干问题"));
		if (button == 0) {
			// Finishing without a click leaves the result code at the platform default (canceled),
			// just as a touch outside the prompt would.
			dialog.finish();
		} else {
			dialog.findViewById(button).performClick();
		}
		// Robolectric does not carry results between activities, so the dialog's result code and
		// data are handed to the gate by hand. Without this the gate never sees the answer.
		shadowOf(gate).receiveResult(prompt, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		return gate;
	}

	@Test
	public void acceptedUpdateDownloadsThePackageAndOpensTheInstaller() throws Exception {
		IsforceActivity gate = answerUpdate(false, R.id.confirm_update);
		Intent install = Screens.next(gate);
		// A VIEW intent with the APK MIME type is how the platform's package installer is opened
		// for the downloaded file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// This read defaults to true, so it only passes if STATE was explicitly written false when
		// the update was accepted.
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("INSTALL", 0).getBoolean("STATE", true));
	}

	@Test
	public void declinedUpdateGoesOnUnlessForced() throws Exception {
		IsforceActivity gate = answerUpdate(false, R.id.cancel_update);
		// A declined optional update continues to the welcome guide.
		assertEquals(WelcomeActivity.class.getName(), Screens.next(gate).getComponent().getClassName());
		// Reset between cases so the next launch's started intents are not read from the previous
		// gate.
		Screens.reset();
		gate = answerUpdate(false, 0);
		assertEquals(WelcomeActivity.class.getName(), Screens.next(gate).getComponent().getClassName());
		Screens.reset();
		// With isforce true, cancelling finishes the gate and starts nothing, so the launch does
		// not go on.
		Activity forced = answerUpdate(true, R.id.cancel_update);
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}

	@Test
	public void communalServiceReportsEachFailure() throws Exception {
		// The stub server must be running for the first four replies. Setting nextReply fixes the
		// raw body it answers with next.
		StubServer.start();
		Result result = new Result();
		// First kind: well-formed JSON with handleResp 1, state 1 and empty data. getInitial must
		// return null and leave the Result's state false.
		StubServer.nextReply = "{\"handleResp\":1,\"state\":1,\"info\":\"\",\"data\":{}}";
		assertNull(CommunalService.getInitial(InterFace.Handle.INDEX_NEW, (String) null, result));
		assertFalse(result.isState());

		result = new Result();
		StubServer.nextReply = "{\"handleResp\":139,\"state\":-4,\"info\":\"\"}";
		assertNull(CommunalService.getInitial(InterFace.Handle.INDEX_NEW, (String) null, result));
		// A negative state is turned into the text Result.toast gives for that code, so the test
		// compares against the same mapping rather than a fixed string.
		assertEquals(Result.toast(-4), result.getInfo());

		result = new Result();
		// A body that is not JSON falls back to the generic CommonStatic.EXCEPTION text.
		StubServer.nextReply = "<html>busy</html>";
		assertNull(CommunalService.getInitial(InterFace.Handle.INDEX_NEW, (String) null, result));
		assertEquals(CommonStatic.EXCEPTION, result.getInfo());

		result = new Result();
		// A login with a wrong password is answered by the stub itself, and its own message
		// becomes the Result's info.
		assertNull(CommunalService.getInitial(InterFace.Handle.LOGIN, "{\"u_account\":\"13800138000\",\"u_pwd\":\"0\"}", result));
		assertEquals("用户名或密码错误", result.getInfo());

		// With the server stopped, the failed connection must also give a false state and
		// EXCEPTION. The finally block restarts the server so later tests still reach it.
		StubServer.stop();
		try {
			result = new Result();
			assertNull(CommunalService.getInitial(InterFace.Handle.INDEX_NEW, (String) null, result));
			assertFalse(result.isState());
			assertEquals(CommonStatic.EXCEPTION, result.getInfo());
		} finally {
			StubServer.start();
		}
	}
}
