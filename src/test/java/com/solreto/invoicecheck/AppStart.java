package com.solreto.invoicecheck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.solreto.invoicecheck.android.HomeActitity;
import com.solreto.invoicecheck.android.IsforceActivity;
import com.solreto.invoicecheck.android.MainActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.WelcomeActivity;
import com.solreto.invoicecheck.android.dialog.DisclaimerDialogActivity;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.view.ViewFlow;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import stubserver.StubServer;

/**
 * The app's start: `mvn test -Dtest=AppStart` builds the launcher activity with the server replacement running and
 * follows the app's own chain, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	static void say(String screen, String text) {
		System.out.println("[" + screen + "] " + text);
	}

	/** The launcher, IsforceActivity, with the server running. */
	public static IsforceActivity launch() throws IOException {
		StubServer.start();
		return Robolectric.buildActivity(IsforceActivity.class).setup().get();
	}

	/** The guide's three pages, swiped to the last one: returns the disclaimer it opens. */
	public static DisclaimerDialogActivity guide(WelcomeActivity welcome) {
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.guidePages);
		say("welcome", "guide of " + pager.getAdapter().getCount() + " pages");
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		DisclaimerDialogActivity disclaimer = Screens.open(Screens.next(welcome));
		say("disclaimer", Screens.show(disclaimer.getWindow().getDecorView()));
		return disclaimer;
	}

	/** The intent of MainActivity's tab with this tag (Robolectric records tabs without starting them). */
	public static Intent tab(MainActivity main, String tag) {
		TabHost host = main.getTabHost();
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(host)).getSpecByTag(tag));
		return spec.getContentAsIntent();
	}

	/** The home screen, once its banners are loaded. */
	public static HomeActitity home(Intent intent) {
		HomeActitity home = Screens.open(intent);
		ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
		Screens.await(() -> flow.getAdapter() != null);
		return home;
	}

	@Test
	public void start() throws Exception {
		IsforceActivity gate = launch();
		Intent next = Screens.next(gate);
		Activity screen = Screens.open(next);
		if (screen instanceof DisclaimerDialogActivity) {
			say("update", Screens.show(screen.getWindow().getDecorView()));
			return;
		}
		say("isforce", "version checked, no newer version");
		DisclaimerDialogActivity disclaimer = guide((WelcomeActivity) screen);
		disclaimer.findViewById(R.id.confirm).performClick();
		MainActivity main = Screens.open(Screens.next(disclaimer));
		for (String tag : new String[] { "home", "user", "history", "more" }) {
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(((ShadowTabHost) Shadow.extract(main.getTabHost())).getSpecByTag(tag));
			say("main", "tab " + tag + ": " + spec.getIndicatorLabel() + " -> " + spec.getContentAsIntent().getComponent().getShortClassName());
		}
		HomeActitity home = home(tab(main, "home"));
		say("home", CommonStatic.getBitMap() != null ? CommonStatic.getBitMap().size() + " banners from the server" : "built-in banners");
		say("home", Screens.show(home.getWindow().getDecorView()));
		say("notice", Screens.show(Screens.dialog(R.id.news_title).getWindow().getDecorView()));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
