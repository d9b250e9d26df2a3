// Stand-in for the camera scanner screen of the ZXing Android client library the app was built with
// (com.google.zxing.android.CaptureActivity), which is not published as a library.
package com.google.zxing.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.Result;

/**
 * Base of the app's scan screen. For now it only opens the screen; it does not yet read the camera.
 */
public abstract class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Camera frames are not taken yet. The scan issue adds them here: open the camera on the
		// layout's preview_view, decode each frame and hand the first hit to Result(result, frame).
	}

	/** Shows the scan layout. */
	protected void setView(int layoutResID) {
		setContentView(layoutResID);
	}

	/** Receives a decoded code together with the frame it was read from. */
	protected abstract void Result(Result result, Bitmap barcode);
}
