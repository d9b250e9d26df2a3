package com.iteam.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar built in code: a left button, a centred title and a right button. It also holds the
 * page it belongs to: this bar above a frame for the screen's content.
 */
public class TitleBar extends RelativeLayout {

	private Button left;
	private Button right;
	private TextView title;
	/** The page root: this bar, then the content frame. */
	final LinearLayout page;
	/** Holds the screen's own layout. */
	final FrameLayout content;

	/**
	 * The bar adds itself to page, so callers set page as the content view, not the bar.
	 */
	public TitleBar(Context context) {
		super(context);
		int pad = dp(8);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		title.setSingleLine(true);
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.CENTER);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		// The title is added before the buttons, so they are drawn over it where a long title
		// reaches them.
		addView(title, lp);
		left = button(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_LEFT);
		lp.addRule(CENTER_VERTICAL);
		lp.leftMargin = pad;
		addView(left, lp);
		right = button(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(CENTER_VERTICAL);
		lp.rightMargin = pad;
		addView(right, lp);

		page = new LinearLayout(context);
		page.setOrientation(LinearLayout.VERTICAL);
		// 48 dp tall; the content frame below takes all the remaining height, with weight 1 and
		// height 0.
		page.addView(this, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
		content = new FrameLayout(context);
		page.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
	}

	public Button getLeftButton() {
		return left;
	}

	public Button getRightButton() {
		return right;
	}

	void setTitle(CharSequence text) {
		title.setText(text);
	}

	/**
	 * Shows a button with the given background and text. A 0 drawable with empty (or null) text
	 * leaves the button as it is.
	 */
	static void setButton(Button b, int res, String text) {
		// Both empty means no change, so passing 0 and "" never hides a button that is already
		// shown.
		if (res == 0 && TextUtils.isEmpty(text)) {
			return;
		}
		if (res != 0) {
			b.setBackgroundResource(res);
		}
		// Text is set even when empty, so a drawable-only call clears the old text.
		b.setText(text);
		b.setVisibility(View.VISIBLE);
	}

	private Button button(Context context) {
		// Hidden until setTitleBar gives it a drawable or text.
		Button b = new Button(context);
		// With no default background, a button only gets a drawable from setButton.
		b.setBackgroundDrawable(null);
		// TextView's minimum and View's minimum are separate limits, so both pairs are zeroed to
		// let the button shrink to its content.
		b.setMinWidth(0);
		b.setMinHeight(0);
		b.setMinimumWidth(0);
		b.setMinimumHeight(0);
		b.setPadding(dp(10), dp(4), dp(10), dp(4));
		b.setTextColor(Color.WHITE);
		b.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		b.setVisibility(View.GONE);
		return b;
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
