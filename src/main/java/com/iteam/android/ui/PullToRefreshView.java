/*
 * Moves all its children by changing one value, the header's top margin. At rest the margin is
 * minus the header height; a pull down raises it toward 0, and a pull up lowers it further so the
 * list and footer slide up. Touch moves go through isRefreshViewScroll, which decides whether a
 * pull starts and records its direction in mPull. onTouchEvent then follows the finger and, on
 * release, either starts a refresh or springs back. While a refresh runs, mRefreshing blocks new
 * pulls until the owner's matching complete call.
 */
package com.iteam.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreto.invoicecheck.android.R;

/**
 * Vertical layout around an AdapterView (a direct child): pulling down at the top of the list
 * shows the header and calls onHeaderRefresh, pulling up at its end shows the footer (a
 * RelativeLayout with id 11) and calls onFooterRefresh. The owner ends each with
 * onHeaderRefreshComplete / onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/** Id of the footer built in code. */
	private static final int FOOTER_ID = 11;
	private static final int PULL_NONE = 0, PULL_DOWN = 1, PULL_UP = 2;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private View mHeaderView;
	private RelativeLayout mFooterView;
	private ImageView mHeaderArrow, mFooterArrow;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private TextView mHeaderText, mFooterText;
	private int mHeaderHeight, mFooterHeight;
	private AdapterView<?> mAdapterView;
	/** Y of the last down; once a pull starts, where it started. */
	private int mLastY;
	/**
	 * Direction of the pull under way: set by isRefreshViewScroll, cleared when the finger lifts
	 * or the gesture is cancelled.
	 */
	private int mPull = PULL_NONE;
	/**
	 * True from the start of a refresh until onHeaderRefreshComplete or onFooterRefreshComplete;
	 * while it is set, no new pull can begin.
	 */
	private boolean mRefreshing;
	/**
	 * Smallest move in pixels that can start a pull, so taps and small jitters still reach the
	 * list.
	 */
	private final int mTouchSlop;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Both rows are 50 dp tall, which is 100 pixels at density 2.
		mHeaderHeight = dp(50);
		mFooterHeight = dp(50);
		mHeaderArrow = new ImageView(context);
		mHeaderArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderText = new TextView(context);
		mHeaderView = row(mHeaderArrow, mHeaderProgress, mHeaderText);
		// The header sits above the top edge until pulled down.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, lp);
		resetHeader();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first AdapterView child is used; without one, isRefreshViewScroll never lets a
		// pull start.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}
		// The footer follows the list, below the bottom edge until pulled up.
		mFooterArrow = new ImageView(getContext());
		mFooterArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
		mFooterProgress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
		mFooterText = new TextView(getContext());
		mFooterView = new RelativeLayout(getContext());
		mFooterView.setId(FOOTER_ID);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mFooterView.addView(row(mFooterArrow, mFooterProgress, mFooterText), rp);
		// Added after the inflated children, so the footer comes last in the column, below the
		// list.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		resetFooter();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	public void onHeaderRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		resetHeader();
		mRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		// The footer shows only because the header margin pushes everything up, so restoring the
		// header margin is what hides it again.
		setHeaderTopMargin(-mHeaderHeight);
		resetFooter();
		mRefreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the list, so onTouchEvent
			// receives the following moves.
			return isRefreshViewScroll(y - mLastY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A pull can also start here, when moves reach this view without having been
			// intercepted.
			if (mPull == PULL_NONE && !isRefreshViewScroll(y - mLastY)) {
				break;
			}
			// Half the finger's travel since the pull began.
			int top = -mHeaderHeight + (y - mLastY) / 2;
			if (mPull == PULL_DOWN) {
				// Moving back past the start stops at the resting position instead of turning a
				// down pull into an up one.
				top = Math.max(top, -mHeaderHeight);
				mHeaderText.setText(top >= 0 ? "松开后刷新" : "下拉刷新");
				mHeaderArrow.setRotation(top >= 0 ? 180 : 0);
			} else {
				top = Math.min(top, -mHeaderHeight);
				// Far means the footer is fully in view. With a 50 px header and footer, a pull up
				// of 200 px gives top = -50 - 100 = -150, and 150 >= 100.
				boolean far = -top >= mHeaderHeight + mFooterHeight;
				mFooterText.setText(far ? "松开后加载" : "上拉加载更多");
				mFooterArrow.setRotation(far ? 180 : 0);
			}
			setHeaderTopMargin(top);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPull != PULL_NONE) {
				// The margin left by the last move decides whether the pull went far enough.
				top = getHeaderTopMargin();
				if (mPull == PULL_DOWN && top >= 0) {
					headerRefreshing();
				} else if (mPull == PULL_UP && -top >= mHeaderHeight + mFooterHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
					resetHeader();
					resetFooter();
				}
				mPull = PULL_NONE;
			}
			break;
		}
		// Always consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	/** Whether a vertical move of dy should pull the header (at the top) or the footer (at the end). */
	private boolean isRefreshViewScroll(int dy) {
		if (mRefreshing || mAdapterView == null || Math.abs(dy) < mTouchSlop) {
			return false;
		}
		int count = mAdapterView.getChildCount();
		if (dy > 0) {
			View first = mAdapterView.getChildAt(0);
			// An empty list, with no first child, can always be pulled down. Otherwise the
			// adapter's first item must be showing and not be scrolled above the top padding.
			if (first == null || (mAdapterView.getFirstVisiblePosition() == 0
					&& first.getTop() >= mAdapterView.getPaddingTop())) {
				mPull = PULL_DOWN;
				// mLastY becomes the current Y, so the pull distance counts from where the pull
				// was recognised, not from the down.
				mLastY += dy;
				return true;
			}
		} else if (count > 0) {
			View last = mAdapterView.getChildAt(count - 1);
			// The adapter's last item must be showing and sit fully above the bottom padding.
			if (mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom()) {
				mPull = PULL_UP;
				mLastY += dy;
				return true;
			}
		}
		return false;
	}

	private void headerRefreshing() {
		mRefreshing = true;
		// A margin of 0 keeps the whole header visible while the refresh runs.
		setHeaderTopMargin(0);
		mHeaderArrow.setRotation(0);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新...");
		if (mHeaderListener != null) {
			mHeaderListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mRefreshing = true;
		// Keeps the list raised by the footer height, so the footer stays visible until
		// onFooterRefreshComplete.
		setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
		mFooterArrow.setRotation(0);
		mFooterArrow.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("正在加载...");
		if (mFooterListener != null) {
			mFooterListener.onFooterRefresh(this);
		}
	}

	private void resetHeader() {
		mHeaderArrow.setRotation(0);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText("下拉刷新");
	}

	private void resetFooter() {
		mFooterArrow.setRotation(0);
		mFooterArrow.setVisibility(View.VISIBLE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText("上拉加载更多");
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** Moves the header, and with it the list and the footer below it. */
	private void setHeaderTopMargin(int top) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		// setLayoutParams requests a new layout, which repositions the header and everything below
		// it.
		mHeaderView.setLayoutParams(lp);
		invalidate();
	}

	/** A centred row: arrow, progress spinner, text. */
	private LinearLayout row(ImageView arrow, ProgressBar progress, TextView text) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.addView(arrow);
		row.addView(progress);
		text.setTextColor(Color.GRAY);
		text.setPadding(dp(10), 0, 0, 0);
		row.addView(text);
		return row;
	}

	private int dp(int v) {
		// Rounds to the nearest pixel: 10 dp at density 1.75 is 17.5 + 0.5, truncated to 18.
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
