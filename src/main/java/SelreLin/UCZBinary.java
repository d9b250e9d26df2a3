/*
 * Turns a grayscale image into a mask: a pixel becomes 0 when it is darker than a scaled mean of
 * the window around it, and 0xff otherwise. Per-column vertical sums slide down one row at a time,
 * and a running total slides across each row, so each pixel costs constant work. The int[][] and
 * byte[][] overloads share the algorithm, and GetIntArray converts bytes to unsigned ints.
 */
package SelreLin;

public class UCZBinary {

	// Adaptive threshold: each pixel is compared with a scaled mean over a sliding window.
	public static int[][] GetBinarizer (int[][] _img, double pm_dbPercent) {
		int[][] mask = null;

		if (_img == null || _img[0] == null) {
			return mask;
		}

		int _height = _img.length;
		int _width = _img[0].length;

		if (_width <= 0 || _height <= 0) {
			return mask;
		}
		mask = new int[_height][_width];

		int logwindw;
		int logwindh;
		int windw;
		int windh;
		int x;
		int y;
		int y0offs;
		int y1offs;
		int x0;
		int x1;
		int g;
		int m;

		// Picks the smallest power of two from 16 to 256 that is at least (size + 7) / 8. A width
		// of 640 gives 80, so windw is 128.
		for (logwindw = 4; logwindw < 8 && (1 << logwindw) < (_width + 7 >> 3); logwindw++);
		for (logwindh = 4; logwindh < 8 && (1 << logwindh) < (_height + 7 >> 3); logwindh++);
		windw = 1 << logwindw;
		windh = 1 << logwindh;

		int[] col_sums = new int[_width];

		for (x = 0; x < _width; x++) {
			g = _img[0][x];
			// Row 0 counted windh/2 + 1 times, plus the next windh/2 - 1 rows, gives windh rows
			// per column, padding above the image with the top row.
			col_sums[x] = (g << (logwindh - 1)) + g;
		}
		for (y = 1; y < windh >> 1; y++) {
			y1offs = QR_MINI(y, _height - 1);
			for (x = 0; x < _width; x++) {
				g = _img[y1offs][x];
				col_sums[x] += g;
			}
		}
		for (y = 0; y < _height; y++) {
			// Pads horizontally the same way, so m sums windw * windh pixels.
			m = (col_sums[0] << (logwindw - 1)) + col_sums[0];
			for (x = 1; x < windw >> 1; x++) {
				x1 = QR_MINI(x, _width - 1);
				m += col_sums[x1];
			}
			m = (int) (m * pm_dbPercent);
			for (x = 0; x < _width; x++) {
				g = _img[y][x];
				// This parses as (g + 3) << (logwindw + logwindh). With a 16x16 window, mean 100
				// and percent 1.0, m is 25600, so g = 96 gives 25344 and becomes 0, while g = 97
				// gives 25600 and becomes 0xff.
				if (g + 3 << (logwindw + logwindh) < m) {
					mask[y][x] = 0x00;
				} else {
					mask[y][x] = 0xff;
				}
				if (x + 1 < _width) {
					x0 = QR_MAXI(0, x - (windw >> 1));
					x1 = QR_MINI((windw >> 1) + x, _width - 1);
					// Slides one column right, with indices clamped to the image. Each change is
					// scaled and truncated to int separately.
					m += (int) ((col_sums[x1] - col_sums[x0]) * pm_dbPercent);
				}
			}
			if (y + 1 < _height) {
				// Moves every column sum down a row, replacing out-of-range rows with the nearest
				// edge row.
				y0offs = QR_MAXI(0, y - (windh >> 1));
				y1offs = QR_MINI((windh >> 1) + y, _height - 1);
				for (x = 0; x < _width; x++) {
					col_sums[x] -= _img[y0offs][x];
					col_sums[x] += _img[y1offs][x];
				}
			}
		}

		return mask;
	}

	public static byte[][] GetBinarizer (byte[][] _img, double pm_dbPercent) {
		byte[][] mask = null;

		if (_img == null || _img[0] == null) {
			return mask;
		}

		int _height = _img.length;
		int _width = _img[0].length;

		if (_width <= 0 || _height <= 0) {
			return mask;
		}
		mask = new byte[_height][_width];

		int logwindw;
		int logwindh;
		int windw;
		int windh;
		int x;
		int y;
		int y0offs;
		int y1offs;
		int x0;
		int x1;
		int g;
		int m;

		for (logwindw = 4; logwindw < 8 && (1 << logwindw) < (_width + 7 >> 3); logwindw++);
		for (logwindh = 4; logwindh < 8 && (1 << logwindh) < (_height + 7 >> 3); logwindh++);
		windw = 1 << logwindw;
		windh = 1 << logwindh;

		int[] col_sums = new int[_width];

		for (x = 0; x < _width; x++) {
			g = _img[0][x] & 0xff;
			col_sums[x] = (g << (logwindh - 1)) + g;
		}
		for (y = 1; y < windh >> 1; y++) {
			y1offs = QR_MINI(y, _height - 1);
			for (x = 0; x < _width; x++) {
				g = _img[y1offs][x] & 0xff;
				col_sums[x] += g;
			}
		}
		for (y = 0; y < _height; y++) {
			m = (col_sums[0] << (logwindw - 1)) + col_sums[0];
			for (x = 1; x < windw >> 1; x++) {
				x1 = QR_MINI(x, _width - 1);
				m += col_sums[x1];
			}
			m = (int) (m * pm_dbPercent);
			for (x = 0; x < _width; x++) {
				g = _img[y][x] & 0xff;
				if (g + 3 << (logwindw + logwindh) < m) {
					mask[y][x] = 0x00;
				} else {
					mask[y][x] = (byte) 0xff;
				}
				if (x + 1 < _width) {
					x0 = QR_MAXI(0, x - (windw >> 1));
					x1 = QR_MINI((windw >> 1) + x, _width - 1);
					m += (int) ((col_sums[x1] - col_sums[x0]) * pm_dbPercent);
				}
			}
			if (y + 1 < _height) {
				y0offs = QR_MAXI(0, y - (windh >> 1));
				y1offs = QR_MINI((windh >> 1) + y, _height - 1);
				for (x = 0; x < _width; x++) {
					col_sums[x] -= _img[y0offs][x] & 0xff;
					col_sums[x] += _img[y1offs][x] & 0xff;
				}
			}
		}

		return mask;
	}

	private static int QR_MAXI(int i, int j) {
		return Math.max(i, j);
	}
	private static int QR_MINI(int i, int j) {
		return Math.min(i, j);
	}


	public static int[][] GetIntArray(byte[][] pm_pbtImgData) {
		int[][] lv_iDst = null;

		if (pm_pbtImgData == null || pm_pbtImgData[0] == null) {
			return lv_iDst;
		}

		int lv_iImgWidth = pm_pbtImgData[0].length;
		int lv_iImgHeight = pm_pbtImgData.length;
		lv_iDst = new int[lv_iImgHeight][lv_iImgWidth];

		for (int j = 0; j < lv_iImgHeight; j++) {
			for (int i = 0; i < lv_iImgWidth; i++) {
				// Masking gives 0..255, so a stored 0xff mask byte becomes 255 rather than -1.
				lv_iDst[j][i] = (pm_pbtImgData[j][i] & 0xff);
			}
		}
		return lv_iDst;
	}
}
