/*
 * Binarizes a grayscale image stored as rows of unsigned bytes, in place. GetAvgArray splits the
 * image into 8x8 blocks and gives each one a threshold, Get5_5AvgVal smooths those thresholds over
 * windows of up to 5x5 blocks, and the private BinaryImg then sets every pixel to -1 (0xFF) or 0.
 * The static maxVal and minVal fields are written by GetMaxMinVal and read afterwards by
 * GetAvgArray.
 */
package LanreZa;

public class UCBinary {
	static final int CONST_MINSUBVAL = 24; // 最小差值
	static final int CONST_STEP = 8; // 二值化的最小块
	static int maxVal;
	static int minVal;

	private static void GetMaxMinVal(byte[][] dBy) {
		maxVal = 0;
		minVal = 255;
		int x = dBy[0].length;
		int y = dBy.length;
		int i, j, k;
		for (i = 0; i < y; ++i) {
			for (j = 0; j < x; ++j) {
				k = dBy[i][j] & 0xFF;
				if (k > maxVal)
					maxVal = k;
				if (k < minVal) {
					minVal = k;
				}
			}
		}
	}

	private static int[][] GetAvgArray(byte[][] dBy, int width, int height) {
		int[][] avgVal = null;
		if (dBy == null) {
			return null;
		}
		int wStep, hStep;
		int x = width;
		int y = height;
		int size = 0;
		int i, j;
		int rx, ry;
		int sx, pix;
		int sy;
		// Ceiling division, so a partial block at the edge still gets a cell: a width of 20 gives
		// (20+7)/8 = 3 block columns, the last one 4 pixels wide.
		wStep = (x + CONST_STEP - 1) / CONST_STEP;
		hStep = (y + CONST_STEP - 1) / CONST_STEP;
		size = hStep * wStep;
		if (size <= 0)
			return null;

		avgVal = new int[hStep][wStep];
		// 作为阈值的
		int thrVal = 0;
		int rySize = 0, rxSize = 0;
		int minv, maxv;
		int rSum = 0;

		// 首先获取最大最小值
		GetMaxMinVal(dBy);

		// Sets the image-wide threshold used for low-contrast blocks. For example, min 10 and max
		// 100 give 10 + 45 = 55.
		if (maxVal - minVal > CONST_MINSUBVAL) {
			// 如果最大最小之差大于 定义的 CONST_MINSUBVAL
			thrVal = minVal + (maxVal - minVal) / 2;
		} else {
			if (maxVal < CONST_MINSUBVAL) {
				thrVal = maxVal + 1;
			} else {
				thrVal = minVal >> 1;
			}
		}

		for (i = 0; i < hStep; ++i) {
			for (j = 0; j < wStep; j++) {
				rxSize = x - j * CONST_STEP;
				rySize = y - i * CONST_STEP;
				if (rxSize > CONST_STEP)
					rxSize = CONST_STEP;
				if (rySize > CONST_STEP)
					rySize = CONST_STEP;
				maxv = rSum = 0;
				minv = 255;
				for (ry = 0, sy = (i * CONST_STEP); ry < rySize; ++ry, ++sy) {
					for (rx = 0, sx = (j * CONST_STEP); rx < rxSize; ++rx, ++sx) {
						pix = dBy[sy][sx] & 0xFF;
						rSum += pix;
						if (pix < minv)
							minv = pix;
						if (pix > maxv)
							maxv = pix;
					}
				}
				// A block whose range is 24 or less counts as flat. If its max is below the global
				// threshold, maxv+1 turns the whole block black. Otherwise minv/2 lets its pixels
				// turn white.
				if (maxv - minv > CONST_MINSUBVAL) {
					avgVal[i][j] = rSum / (rySize * rxSize);
				} else {
					if (maxv < thrVal) {
						avgVal[i][j] = maxv + 1;
					} else {
						avgVal[i][j] = minv / 2;
					}
				}
			}
		}
		return avgVal;
	}

	private static int[][] Get5_5AvgVal(int[][] avgVal) {
		int wStep, hStep;
		int size = 0;

		// Requires at least 7 block columns (width over 48 pixels). The last 6 columns copy the
		// final computed average of their row.
		wStep = avgVal[0].length - 6;
		// 考虑到特殊的情况
		if (wStep <= 0) {
			return null;
		}
		hStep = avgVal.length;
		size = hStep * (avgVal[0].length);
		if (size <= 0) {
			return null;
		}

		int[][] aAvg = null;
		aAvg = new int[hStep][avgVal[0].length];
		int rx, ry, rw, rh;
		int i, j, k, m;
		int sum = 0;
		for (j = 0; j < hStep; j++) {
			k = j - 2;
			// The vertical window starts two rows up, clamped at 0, and spans 5 rows clamped to
			// hStep, so edge windows are smaller.
			ry = (k < 0) ? 0 : k;
			k = ry + 5;
			rh = (k > hStep) ? hStep : k;
			k = 0;
			while (k < wStep) {
				rx = k - 2;
				rx = (rx < 0) ? 0 : rx;
				rw = rx + 5;
				sum = 0;
				for (m = ry; m < rh; m++) {
					for (i = rx; i < rw; i++) {
						sum += avgVal[m][i];
					}
				}
				sum = sum / ((rh - ry) * (rw - rx));
				aAvg[j][k] = sum;
				k++;
			}
			while (k < avgVal[0].length) {
				aAvg[j][k] = sum;
				k++;
			}
		}
		return aAvg;
	}

	private static boolean BinaryImg(byte[][] array, int[][] avgVal) {

		int wStep, hStep;
		int x = array[0].length;
		int y = array.length;

		wStep = 0;
		hStep = 0;
		int i, j, k;

		for (i = 0; i < y; ++i) {
			if ((i % CONST_STEP) == 0 && i > 0)
				hStep += 1;
			wStep = 0;
			for (j = 0; j < x; ++j) {
				if (j % CONST_STEP == 0 && j > 0)
					wStep += 1;
				k = array[i][j] & 0xFF;
				// A pixel becomes white only if it exceeds its block threshold and is also above
				// 30.
				if (k > avgVal[hStep][wStep] && k > 30)
					array[i][j] = -1;
				else
					array[i][j] = 0;

			}
		}
		return true;
	}

	// 对图像数据就地进行二值化
	public static void BinaryImg(byte[][] dBy) {
		if (dBy == null || dBy[0] == null) {
			return;
		}
		int width = dBy[0].length;
		int height = dBy.length;
		int[][] avgVal = GetAvgArray(dBy, width, height);
		if (avgVal != null) {
			int[][] aAvg = Get5_5AvgVal(avgVal);
			if (aAvg != null) {
				BinaryImg(dBy, aAvg);
			}
		}
	}

}
