package com.iteam.android.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so the app can close them all at once.
 */
public class MyApplication {

	/**
	 * Created lazily on the first getInstance call; the method is synchronized so two threads
	 * can't each create their own instance.
	 */
	private static MyApplication instance;

	/**
	 * Activities are held here until remove or exit drops them.
	 */
	private final List<Activity> activityList = new ArrayList<Activity>();

	private MyApplication() {
	}

	public static synchronized MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered activity.
	 */
	public void exit() {
		// Iterates over a copy, so a remove call made while an activity finishes can't change the
		// list mid-loop.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		// Cleared after the loop, so a later exit call doesn't finish the same activities again.
		activityList.clear();
	}
}
