// Stand-in for the torch switch of the ZXing Android client library the app was built with
// (com.google.zxing.common.LightControl).
package com.google.zxing.common;

import android.hardware.Camera;

import com.google.zxing.android.CaptureActivity;

/**
 * Turns the torch of the scanner's camera on and off.
 */
public class LightControl {

	public void turnOn() {
		flash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnOff() {
		flash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private static void flash(String mode) {
		Camera camera = CaptureActivity.getCamera();
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
