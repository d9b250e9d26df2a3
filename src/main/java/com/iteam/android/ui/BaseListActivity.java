package com.iteam.android.ui;

import android.app.ListActivity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

/**
 * List screen with the same title bar as BaseActivity; its buttons call HandleTitleBarEvent with
 * 0 (left) or 1 (right).
 */
public abstract class BaseListActivity extends ListActivity {

	/** The title bar; ready once setView has run. */
	protected TitleBar bl;

	protected void setView(int layoutID) {
		bl = new TitleBar(this);
		getLayoutInflater().inflate(layoutID, bl.content);
		// A title set before setView found bl null in onTitleChanged, so it is copied here.
		bl.setTitle(getTitle());
		// Listeners go on the new bar's buttons on each setView; the buttons stay hidden until
		// setTitleBar shows them.
		bl.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(0);
			}
		});
		bl.getRightButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleTitleBarEvent(1);
			}
		});
		// ListActivity looks up its list by android.R.id.list, so the inflated layout must contain
		// a ListView with that id.
		setContentView(bl.page);
	}

	/** Title bar clicks: 0 = left button, 1 = right button. */
	protected abstract void HandleTitleBarEvent(int index);

	/** Sets the title bar background. */
	protected void backgroundResource(int resid) {
		bl.setBackgroundResource(resid);
	}

	/**
	 * Sets the left and right buttons: a drawable or text shows the button; 0 with "" leaves it as
	 * it is.
	 */
	public void setTitleBar(int leftRes, String leftText, int rightRes, String rightText) {
		// Needs setView first, since bl is null until then.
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
		// A null NetworkInfo, meaning no active network, counts as unavailable.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
