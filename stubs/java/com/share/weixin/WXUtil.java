// Stand-in for the app's WeChat helper built on the WeChat SDK (com.share.weixin.WXUtil).
package com.share.weixin;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXUtil {

	/** Whether the WeChat client (package com.tencent.mm) is installed on the device. */
	public static boolean isInstallWx(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
