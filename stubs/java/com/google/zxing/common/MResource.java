// Stand-in for the resource lookup helper of the ZXing Android client library the app was built with
// (com.google.zxing.common.MResource).
package com.google.zxing.common;

import android.content.Context;

/**
 * Finds a resource id by its type and name in the app's own package.
 */
public class MResource {

	public static int getByIdName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
