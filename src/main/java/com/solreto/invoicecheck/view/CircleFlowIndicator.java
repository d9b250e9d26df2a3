package com.solreto.invoicecheck.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solreto.invoicecheck.android.R;

/**
 * ViewFlow 的圆点指示器：每页一个圆，当前页的圆用 activeColor 画
 */
public class CircleFlowIndicator extends View implements FlowIndicator {

	/** inactiveType / activeType 的取值 */
	private static final int STYLE_STROKE = 0;
	private static final int STYLE_FILL = 1;

	private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private float mActiveRadius;
	private float mCircleSeparation;
	private boolean mCentered;
	private int mFadeOut;
	private ViewFlow mViewFlow;
	private int mCurrent;

	/** fadeOut 毫秒后隐藏指示器 */
	private final Runnable mFadeRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(View.INVISIBLE);
		}
	};

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		mPaintActive.setColor(a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF));
		mPaintInactive.setColor(a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF));
		setStyle(mPaintActive, a.getInt(R.styleable.CircleFlowIndicator_activeType, STYLE_FILL));
		setStyle(mPaintInactive, a.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mCircleSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		mFadeOut = a.getInt(R.styleable.CircleFlowIndicator_fadeOut, 0);
		a.recycle();
	}

	private static void setStyle(Paint paint, int type) {
		paint.setStyle(type == STYLE_FILL ? Paint.Style.FILL : Paint.Style.STROKE);
	}

	private int count() {
		return mViewFlow != null ? mViewFlow.getViewsCount() : 0;
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		mViewFlow = view;
		requestLayout();
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
		if (count() > 0) {
			mCurrent = position % count();
		}
		invalidate();
	}

	@Override
	public void onScrolled(int l, int t, int oldl, int oldt) {
		// 翻页时显示，fadeOut 大于 0 时过一会再隐藏
		setVisibility(View.VISIBLE);
		if (mFadeOut > 0) {
			removeCallbacks(mFadeRunnable);
			postDelayed(mFadeRunnable, mFadeOut);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = Math.max(mRadius, mActiveRadius);
		int count = count();
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * r
				+ (count > 1 ? (count - 1) * mCircleSeparation : 0) + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * r + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float r = Math.max(mRadius, mActiveRadius);
		float left = getPaddingLeft() + r;
		if (mCentered) {
			// 整排圆点在视图中水平居中
			float span = count > 1 ? (count - 1) * mCircleSeparation : 0;
			left = (getWidth() - span) / 2;
		}
		float cy = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mCircleSeparation, cy, mRadius, mPaintInactive);
		}
		if (count > 0) {
			canvas.drawCircle(left + mCurrent * mCircleSeparation, cy, mActiveRadius, mPaintActive);
		}
	}
}
