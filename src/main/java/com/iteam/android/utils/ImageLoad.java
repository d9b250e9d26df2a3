package com.iteam.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads images; call it off the main thread.
 */
public class ImageLoad {

	private static final int TIMEOUT = 5000;

	private final Context context;

	public ImageLoad(Context context) {
		this.context = context;
	}

	/**
	 * Downloads and decodes each URL in order, skipping the ones that fail. size is the height in
	 * dp the images are shown at: a larger image is sampled down (by powers of two) to no less
	 * than that.
	 */
	public List<Bitmap> getBitmap(List<String> urls, int size) {
		// Target height in pixels, truncated: 100 dp at density 2.0 is 200 px.
		int height = (int) (size * context.getResources().getDisplayMetrics().density);
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (String url : urls) {
			try {
				byte[] data = download(url);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// This pass reads only the size and allocates no pixels.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				// Example: a 1000 px image shown at 200 px gets sample 4, leaving 250 px; 8 would
				// give 125, below the target.
				while (options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				// Fresh options, since the old ones would again decode the bounds only.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
				// Data that cannot be decoded gives null and is skipped like a failed download.
				if (bitmap != null) {
					list.add(bitmap);
				}
			} catch (IOException e) {
				// skipped
			}
		}
		return list;
	}

	private byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// Only status 200 is accepted; any other status skips this URL.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
