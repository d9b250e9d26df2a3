/*
 * On first launch, shows a three-page swipeable guide with dot indicators; otherwise it forwards
 * straight to MainActivity. The STATE flag in the INSTALL preferences picks the branch, and the
 * first-launch branch also deletes the stored user through SPUserService. GuidePageAdapter
 * supplies the three inflated pages and sets each one's background image by position.
 * GuidePageChangeListener moves the focused dot and opens DisclaimerDialogActivity when the last
 * page is selected.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iteam.android.utils.MyApplication;
import com.solreto.invoicecheck.android.dialog.DisclaimerDialogActivity;
import com.solreto.invoicecheck.service.SPUserService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;

import java.util.ArrayList;

public class WelcomeActivity extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * One indicator per page, at the same index as pageViews.
	 */
	private ImageView[] imageViews;
	private ViewGroup group;
	private ViewGroup main;
	private SharedPreferences sp;
	/**
	 * Set only on the first-launch branch; instantiateItem uses it to load page images.
	 */
	private Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 访问偏好文件
		sp = getSharedPreferences("INSTALL", 0);
		// A missing or false STATE counts as first launch.
		if (sp.getBoolean("STATE", false) != true) {
			SPUserService us = new SPUserService(WelcomeActivity.this);
			us.delete();
			LayoutInflater inflater = getLayoutInflater();
			resources = getResources();
			// The animation is started only on the first page's view.
			Animation animation = AnimationUtils.loadAnimation(
					WelcomeActivity.this, R.anim.alpha);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			pageViews = new ArrayList<View>();
			// All three pages inflate the same layout and differ only in the background that
			// instantiateItem sets.
			View view = inflater.inflate(R.layout.slide_view, null);
			view.startAnimation(animation);
			pageViews.add(view);
			pageViews.add(inflater.inflate(R.layout.slide_view, null));
			pageViews.add(inflater.inflate(R.layout.slide_view, null));

			// Sized from pageViews so the dot count matches the page count.
			imageViews = new ImageView[pageViews.size()];

			main = (ViewGroup) inflater.inflate(R.layout.activity_welcome, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 15 px left margin spaces the dots; the same params object is shared by every dot.
			lp.setMargins(15, 0, 0, 0);

			group = (ViewGroup) main.findViewById(R.id.viewGroup);
			viewPager = (ViewPager) main.findViewById(R.id.guidePages);

			for (int i = 0; i < pageViews.size(); i++) {
				imageView = new ImageView(WelcomeActivity.this);
				imageView.getLayoutParams();
				imageView.setLayoutParams(lp);

				imageViews[i] = imageView;

				// Dot 0 starts focused because the pager opens on page 0.
				if (i == 0) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}

				group.addView(imageViews[i]);
			}

			setContentView(main);

			viewPager.setAdapter(new GuidePageAdapter());
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		} else {
			// The guide is skipped and MainActivity is started with check 0.
			finish();
			startActivity(new Intent(WelcomeActivity.this, MainActivity.class).putExtra("check", 0));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下返回键执行事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back exits through MyApplication, and the event is still passed on to the
			// superclass.
			MyApplication.getInstance().exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Always 3, as onCreate adds three pages.
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * The cached view is removed but kept in pageViews, so returning to a page re-adds the
		 * same view instead of inflating a new one.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v = pageViews.get(position);
			Drawable btnDrawable = null;

			// Only positions 0 to 2 occur because getCount returns 3, so a drawable is always
			// chosen.
			switch (position) {
			case 0:
				btnDrawable = resources.getDrawable(R.drawable.w01);
				break;
			case 1:
				btnDrawable = resources.getDrawable(R.drawable.w02);
				break;
			case 2:
				btnDrawable = resources.getDrawable(R.drawable.w03);
				break;
			}
			// The image goes on the page's background child, not on the page root.
			v = v.findViewById(R.id.background);
			v.setBackgroundDrawable(btnDrawable);

			((ViewPager) container).addView(pageViews.get(position));

			// Returns the page view itself, which matches the identity check in isViewFromObject.
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null means no pager state is saved.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			// For position 1 of 3, dot 1 ends focused while dots 0 and 2 are set unfocused.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);

				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
			}

			// Selecting the third page starts the disclaimer screen, again on each return to that
			// page.
			if (position == 2) {
				startActivity(new Intent(WelcomeActivity.this,DisclaimerDialogActivity.class));
			}

		}

	}

	/**
	 * Empty, since this screen sets no title bar.
	 */
	@Override
	protected void HandleTitleBarEvent(int btnID) {
	}
}
