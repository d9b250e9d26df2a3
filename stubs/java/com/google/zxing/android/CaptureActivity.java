// Stand-in for the camera scanner screen of the ZXing Android client library the app was built with
// (com.google.zxing.android.CaptureActivity), which is not published as a library. Frames go to the
// project's own invoice-code decoder (LanreZa) instead of the library's.
package com.google.zxing.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.MResource;

import java.io.IOException;

import LanreZa.UCIdentifyJSBarcodeMainCtrl;
import LanreZa.UCPoint;

/**
 * Base of the app's scan screen: shows the camera preview on the layout's preview_view while resumed,
 * decodes one preview frame at a time off the UI thread and hands the first code read to
 * Result(result, frame).
 */
public abstract class CaptureActivity extends Activity implements Camera.PreviewCallback {

	/** The camera of the resumed scanner, or null; LightControl switches its torch. */
	private static Camera camera;

	/** Shows the scan layout. */
	protected void setView(int layoutResID) {
		setContentView(layoutResID);
	}

	/** Opens the camera and asks for the first preview frame. */
	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		SurfaceView preview = (SurfaceView) findViewById(MResource.getByIdName(this, "id", "preview_view"));
		try {
			camera.setPreviewDisplay(preview.getHolder());
		} catch (IOException e) {
			// the library closes the scanner when the camera can't show its preview
			finish();
			return;
		}
		camera.startPreview();
		camera.setOneShotPreviewCallback(this);
	}

	/** Releases the camera. */
	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	/** The camera of the resumed scanner, or null. */
	public static Camera getCamera() {
		return camera;
	}

	/** Decodes a preview frame (its first width*height bytes are luminance) in the background. */
	@Override
	public void onPreviewFrame(byte[] data, Camera from) {
		Camera.Size size = from.getParameters().getPreviewSize();
		new Decode(from, size.width, size.height).execute(data);
	}

	private class Decode extends AsyncTask<byte[], Void, Result> {
		private final Camera from;
		private final int width, height;
		private Bitmap frame;

		Decode(Camera from, int width, int height) {
			this.from = from;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Result doInBackground(byte[]... data) {
			UCIdentifyJSBarcodeMainCtrl decoder = new UCIdentifyJSBarcodeMainCtrl();
			String text = decoder.IdentifyJSBarcode(data[0], width, height);
			if (text == null) {
				return null;
			}
			// the decoder ends the text with a zero byte; the symbol holds the text without it
			if (text.endsWith("\0")) {
				text = text.substring(0, text.length() - 1);
			}
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = 0xff000000 | (data[0][i] & 0xff) * 0x010101;
			}
			frame = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			ResultPoint[] points = { point(decoder.GetLeftTopPos()), point(decoder.GetRightTopPos()),
					point(decoder.GetRightBottomPos()), point(decoder.GetLeftBottomPos()) };
			return new Result(text, null, points, BarcodeFormat.QR_CODE);
		}

		@Override
		protected void onPostExecute(Result result) {
			if (camera != from) {
				return; // the scanner was paused meanwhile
			}
			if (result == null) {
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else {
				Result(result, frame);
			}
		}
	}

	private static ResultPoint point(UCPoint p) {
		return new ResultPoint(p.v_iXPos, p.v_iYPos);
	}

	/** Receives a decoded code together with the frame it was read from. */
	protected abstract void Result(Result result, Bitmap barcode);
}
