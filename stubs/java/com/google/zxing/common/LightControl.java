// Stand-in for the torch switch of the ZXing Android client library the app was built with
// (com.google.zxing.common.LightControl).
package com.google.zxing.common;

/**
 * Turns the flash light on and off. For now it only keeps the state; the scan issue switches the
 * camera torch here.
 */
public class LightControl {

	private boolean on;

	public void turnOn() {
		on = true;
	}

	public void turnOff() {
		on = false;
	}
}
