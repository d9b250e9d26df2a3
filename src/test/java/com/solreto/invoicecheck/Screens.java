package com.solreto.invoicecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.iteam.android.utils.CustomerHttpClient;
import com.solreto.invoicecheck.android.MoreOperateActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.service.VersionService;
import com.solreto.invoicecheck.utils.CommonStatic;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Test helper: drives the app as a user would under Robolectric and reads what a screen shows.
 */
public final class Screens {

	private Screens() {
	}

	/** A fresh start for a test: the server's seed data, no session, and none of the app's cached statics. */
	public static void reset() throws Exception {
		// Starting comes first so the reset below acts on a running server and brings its tables
		// back to the seed data.
		StubServer.start();
		StubServer.reset();
		// Closing the shared HTTP client keeps anything the previous test built through it from
		// carrying over.
		CustomerHttpClient.close();
		CommonStatic.setBitMap(null);
		// Each service keeps its preferences in a static field named sp. Passing null as the
		// target works only because the field is static. Clearing it makes the next use build it
		// again.
		for (Class<?> c : new Class<?>[] { SPUserService.class, VersionService.class }) {
			Field sp = c.getDeclaredField("sp");
			sp.setAccessible(true);
			sp.set(null, null);
		}
		// Without this, dialog() and StoreTest.prompt() could return a dialog left over from an
		// earlier test.
		ShadowDialog.reset();
	}

	/** Runs the main looper, with background tasks going on, until cond holds (10 s at most). */
	public static void await(BooleanSupplier cond) {
		// The deadline is wall-clock time because the background tasks run on real threads, not on
		// the paused looper clock.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Results that background threads post to the main thread are delivered here, so idle
			// must run before cond is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			// cond is tested once after the last idle, even when the deadline has already passed.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The sleep gives background threads time to move on between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that from starts (waiting for it), as its intent. */
	public static Intent next(Activity from) {
		Intent[] next = new Intent[1];
		// A one-element array carries the value out of the lambda. Each call takes one intent off
		// the started-activity queue.
		await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Runs step with the device offline, then gives the network back. */
	public static <T> T offline(Supplier<T> step) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		try {
			return step.get();
		} finally {
			// The earlier network state is put back even when step throws.
			shadowOf(cm).setActiveNetworkInfo(on);
		}
	}

	/** Builds and shows the activity that intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) {
		try {
			// The cast is unchecked. A caller expecting the wrong type fails with
			// ClassCastException at its own assignment.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The newest dialog shown since the last call (waiting for it). */
	public static Dialog dialog() {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		// After the reset, the next call waits for a newer dialog instead of returning this one
		// again.
		ShadowDialog.reset();
		return d;
	}

	/** The shown dialog that holds a view with this id (waiting for it). */
	public static Dialog dialog(int id) {
		Dialog[] found = new Dialog[1];
		await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				// When several shown dialogs hold the id, the last one in shown order wins.
				if (d.isShowing() && d.findViewById(id) != null) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Fetches the page at the exact address the web screen's WebView was given and hands its title to the screen as
	 * the WebView does; returns the page.
	 */
	public static String page(MoreOperateActivity screen) throws IOException {
		WebView web = (WebView) screen.findViewById(R.id.disclaimer);
		String url = screen.getIntent().getStringExtra("url");
		// The WebView must have been given exactly the intent's url, with nothing added.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String html;
		try (InputStream in = new URL(url).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String title = title(html);
		// This is how a real WebView reports the title, so the screen's own chrome client handles
		// it.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, title);
		// The title has to be the first visible text on the screen.
		assertTrue(show(screen.getWindow().getDecorView()).startsWith(title));
		return html;
	}

	/** Opens the web screen that intent names and its page; returns the page's title. */
	public static String page(Intent intent) throws IOException {
		return title(page((MoreOperateActivity) open(intent)));
	}

	private static String title(String html) {
		// 7 is the length of "<title>". Example: "<html><title>Ab</title>" gives a start of 6+7=13
		// and an end of 15, so the result is "Ab". If "</title>" is missing, substring throws.
		return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
	}

	/** The visible texts of a view tree, one "|"-separated line. */
	public static String show(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// A view that is invisible or gone is skipped along with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Empty texts are skipped before trimming. A text of only spaces still adds an empty
			// entry between separators.
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText().toString().trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
