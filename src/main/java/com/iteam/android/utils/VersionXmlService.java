package com.iteam.android.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Version code and name of the installed app.
 */
public class VersionXmlService {

	public static int getVersionCode(Context context) {
		try {
			// Returns 0 when the package can't be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			// Returns an empty string rather than throwing when the package can't be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
