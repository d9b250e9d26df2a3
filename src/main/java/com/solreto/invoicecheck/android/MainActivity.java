/*
 * Hosts four tabs (home, lemi, history, more) in a TabHost, switched by four radio buttons acting
 * as this activity's checked-change listener. The lemi and history tabs open only when
 * SPUserService.isUser() holds. Otherwise LoginActivity starts with "login_check" 1 or 2, and
 * after a login it reopens this activity with "main_check" set to that value. The starting tab
 * comes from "main_check". The activity registers itself with MyApplication on create and removes
 * itself on destroy.
 */
package com.solreto.invoicecheck.android;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.iteam.android.utils.MyApplication;
import com.solreto.invoicecheck.service.SPUserService;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener {

	// Main exit
	final int lemi_check = 1, history_check = 2, more_check = 3;

	SPUserService service;
	private TabHost mTabHost;
	private Intent home, user, history, more;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		init();
	}

	public void init() {
		service = new SPUserService(this);
		home = new Intent(this, HomeActitity.class);
		user = new Intent(this, LemiActivity.class);
		history = new Intent(this, HistoryActivity.class);
		more = new Intent(this, MoreActivity.class);

		((RadioButton) findViewById(R.id.radio_buttonHome))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_buttonLemi))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_buttonHistory))
				.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radio_buttonMore))
				.setOnCheckedChangeListener(this);
		// Tabs must exist before any setChecked below, because checking fires onCheckedChanged,
		// which uses mTabHost.
		setupIntent();
		int check = getIntent().getIntExtra("main_check", 0);
		// 1 → lemi, 2 → history, 3 → more, anything else → home. For example, 2 checks the history
		// button, which still runs the login test in onCheckedChanged.
		switch (check) {
		case 1:
			((RadioButton) findViewById(R.id.radio_buttonLemi)).setChecked(true);
			break;
		case 2:
			((RadioButton) findViewById(R.id.radio_buttonHistory))
					.setChecked(true);
			break;
		case 3:
			((RadioButton) findViewById(R.id.radio_buttonMore)).setChecked(true);
			break;
		default:
			((RadioButton) findViewById(R.id.radio_buttonHome)).setChecked(true);
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Unchecking also calls this listener with false; only the newly checked button switches
		// tabs.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.radio_buttonHome:
				mTabHost.setCurrentTabByTag("home");
				break;
			case R.id.radio_buttonLemi:
				if (service.isUser()) {
					mTabHost.setCurrentTabByTag("user");
				} else {
					// The current tab is left unchanged; LoginActivity returns here with
					// "main_check" 1 after a successful login.
					startActivity(new Intent(this, LoginActivity.class)
							.putExtra("login_check", lemi_check));
				}
				break;
			case R.id.radio_buttonHistory:
				if (service.isUser()) {
					mTabHost.setCurrentTabByTag("history");
				} else {
					startActivity(new Intent(this, LoginActivity.class)
							.putExtra("login_check", history_check));
				}
				break;
			case R.id.radio_buttonMore:
				mTabHost.setCurrentTabByTag("more");
				break;

			}
		}
	}

	private void setupIntent() {

		mTabHost = getTabHost();
		// These tags must match the ones passed to setCurrentTabByTag in onCheckedChanged.
		mTabHost.addTab(this.buildTabSpec("home", R.string.home,
				 R.drawable.home_nor, home));
		mTabHost.addTab(this.buildTabSpec("user", R.string.lemi,
				 R.drawable.home_lemi_nor, user));
		mTabHost.addTab(this.buildTabSpec("history", R.string.history,
				R.drawable.home_history_nor, history));
		mTabHost.addTab(this.buildTabSpec("more", R.string.more,
				 R.drawable.home_more_nor, more));
	}

	/**
	 * Each tab gets a label from a string resource, an icon drawable, and the given Intent, so its
	 * activity is shown as the tab's content.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel,
			int resIcon, final Intent content) {
		return this.mTabHost.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Unregisters from MyApplication, matching the addActivity call in onCreate.
	 */
	protected void onDestroy() {
		MyApplication.getInstance().remove(this);
		super.onDestroy();
	}
}
