package com.iteam.android.ui;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

/**
 * Base screen with a title bar built in code above the content. Subclasses call setView instead
 * of setContentView and set the bar with setTitle / setTitleBar.
 */
public abstract class BaseActivity extends Activity {

	/** The title bar; ready once setView has run. */
	protected TitleBar bl;

	protected void setView(int layoutID) {
		// Each call builds a new bar and page; a second setView replaces both.
		bl = new TitleBar(this);
		getLayoutInflater().inflate(layoutID, bl.content);
		show();
	}

	protected void setView(View view) {
		bl = new TitleBar(this);
		bl.content.addView(view);
		show();
	}

	private void show() {
		// A title set before setView found bl null in onTitleChanged, so it is copied to the new
		// bar here.
		bl.setTitle(getTitle());
		setContentView(bl.page);
	}

	/** Sets the title bar background. */
	protected void backgroundResource(int resid) {
		// Needs setView first, since bl is null until then.
		bl.setBackgroundResource(resid);
	}

	/**
	 * Sets the left and right buttons: a drawable or text shows the button; 0 with "" leaves it as
	 * it is.
	 */
	public void setTitleBar(int leftRes, String leftText, int rightRes, String rightText) {
		TitleBar.setButton(bl.getLeftButton(), leftRes, leftText);
		TitleBar.setButton(bl.getRightButton(), rightRes, rightText);
	}

	public void setTitleBar(String title, int leftRes, String leftText, int rightRes, String rightText) {
		setTitle(title);
		setTitleBar(leftRes, leftText, rightRes, rightText);
	}

	/** setTitle ends here: the title shows in the title bar. */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		if (bl != null) {
			bl.setTitle(title);
		}
	}

	public void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public boolean isNetworkAvailable() {
		// getActiveNetworkInfo gives null when there is no active network, which counts as
		// unavailable.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
