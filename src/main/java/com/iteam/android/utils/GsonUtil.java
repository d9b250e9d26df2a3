package com.iteam.android.utils;

import com.google.gson.Gson;

/**
 * The app's shared Gson instance.
 */
public class GsonUtil {

	/**
	 * Gson instances are thread-safe, so one can serve every thread.
	 */
	private static final Gson gson = new Gson();

	public static Gson getGson() {
		return gson;
	}
}
