// Stand-in for the Sina Weibo SDK's logger (com.sina.weibo.sdk.log.Log); writes to the Android log.
package com.sina.weibo.sdk.log;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
