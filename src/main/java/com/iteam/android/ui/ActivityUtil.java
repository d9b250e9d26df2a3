package com.iteam.android.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.AndroidRuntimeException;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Small static helpers for activities and their text fields.
 */
public class ActivityUtil {

	/** Hides the system title; does nothing once the content has been set. */
	public static void hideTitleBar(Activity activity) {
		try {
			activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (AndroidRuntimeException e) {
			// requestFeature must come before the content is set
		}
	}

	/** Keeps the screen in portrait. */
	public static void setScreenVertical(Activity activity) {
		// Fixed portrait, whatever the sensor reports.
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** Text of an EditText without leading or trailing blanks. */
	public static String EditString(EditText edit) {
		// trim drops only characters up to U+0020, so a full-width space stays in the result.
		return edit.getText().toString().trim();
	}

	/** Text of a TextView without leading or trailing blanks. */
	public static String TextString(TextView text) {
		return text.getText().toString().trim();
	}

	/** Text of a Button without leading or trailing blanks. */
	public static String ButtonString(Button button) {
		return button.getText().toString().trim();
	}
}
