/*
 * Sharpens grayscale images with a 3x3 Laplacian: the centre is weighted 9, each of the eight
 * neighbours -1, and the result is clamped to 0..255. The whole-image overloads build a new array
 * and fill its one-pixel border by copying the adjacent inner row or column. The area overloads
 * change the caller's array in place inside a rectangle. Clone2D supplies the row-by-row copies
 * both kinds rely on: the output base for whole-image calls and the read-only source for area
 * calls.
 */
package SelreLin;

import LorleZo.CRect;

public class UCSharp {

	public static int[][] LaplaceSharp(int[][] pm_ppbtImgData) {
		if (pm_ppbtImgData == null || pm_ppbtImgData[0] == null) {
			return null;
		}

		int lv_iWidth = pm_ppbtImgData[0].length;
		int lv_iHeight =pm_ppbtImgData.length;

		int x, y;
		// The clone becomes the output, so the input stays unchanged. Every neighbour is read from
		// the input, so new values never feed later ones.
		int[][] lv_ppbtSharp = Clone2D(pm_ppbtImgData);

		int lv_iImgHeight = pm_ppbtImgData.length - 1;
		int lv_iImgWidth = pm_ppbtImgData[0].length - 1;

		for (y = 1; y < lv_iImgHeight; y++) {
			for (x = 1; x < lv_iImgWidth; x++) {
				// A flat area of 100 gives 900 - 800 = 100 and stays as it is. A 120 among
				// neighbours of 100 gives 1080 - 800 = 280, which is clamped to 255. Int input
				// values are used as given, without masking.
				int lv_iVal = pm_ppbtImgData[y][x] * 9 - pm_ppbtImgData[y][x - 1] - pm_ppbtImgData[y][x + 1] -
				              pm_ppbtImgData[y - 1][x] - pm_ppbtImgData[y - 1][x - 1] - pm_ppbtImgData[y - 1][x + 1] -
				              pm_ppbtImgData[y + 1][x] - pm_ppbtImgData[y + 1][x - 1] - pm_ppbtImgData[y + 1][x + 1];
				if (lv_iVal < 0) {
					lv_iVal = 0;
				} else if (lv_iVal > 0xff) {
					lv_iVal = 0xff;
				}
				lv_ppbtSharp[y][x] = (lv_iVal & 0xff);
			}
		}

		// The kernel skips the outer ring, so the top and bottom rows are copied from their inner
		// neighbours. The column pass runs after this one, so each corner ends with its inner
		// diagonal pixel; for example, [0][0] gets [1][1].
		int lv_iDestY = lv_iHeight - 1;
		int lv_iSrcY = lv_iHeight - 2;
		for (x = 0; x < lv_iWidth; x++) {
    		lv_ppbtSharp[0][x] = lv_ppbtSharp[1][x];
    		lv_ppbtSharp[lv_iDestY][x] = lv_ppbtSharp[lv_iSrcY][x];
    	}

		int lv_iDestX = lv_iWidth - 1;
		int lv_iSrcX = lv_iWidth - 2;
    	for (y = 0; y < lv_iHeight; y++) {
    		lv_ppbtSharp[y][0] = lv_ppbtSharp[y][1];
    		lv_ppbtSharp[y][lv_iDestX] = lv_ppbtSharp[y][lv_iSrcX];
    	}
    	return lv_ppbtSharp;
	}


	public static byte[][] LaplaceSharp(byte[][] pm_ppbtImgData) {
		if (pm_ppbtImgData == null || pm_ppbtImgData[0] == null) {
			return null;
		}

		int lv_iWidth = pm_ppbtImgData[0].length;
		int lv_iHeight = pm_ppbtImgData.length;
		int x, y;

		byte[][] lv_argRet = Clone2D(pm_ppbtImgData);

		int lv_iImgHeight = pm_ppbtImgData.length - 1;
		int lv_iImgWidth = pm_ppbtImgData[0].length - 1;

		for (y = 1; y < lv_iImgHeight; y++) {
			for (x = 1; x < lv_iImgWidth; x++) {
				// Each byte is masked with 0xff to read it as 0..255, since Java bytes are signed
				// and 0xC8 would otherwise count as -56.
				int lv_iVal = (pm_ppbtImgData[y][x] & 0xff) * 9 - (pm_ppbtImgData[y][x - 1] & 0xff) - (pm_ppbtImgData[y][x + 1] & 0xff) -
				              (pm_ppbtImgData[y - 1][x] & 0xff) - (pm_ppbtImgData[y - 1][x - 1] & 0xff) - (pm_ppbtImgData[y - 1][x + 1] & 0xff) -
				              (pm_ppbtImgData[y + 1][x] & 0xff) - (pm_ppbtImgData[y + 1][x - 1] & 0xff) - (pm_ppbtImgData[y + 1][x + 1] & 0xff);
				if (lv_iVal < 0) {
					lv_iVal = 0;
				} else if (lv_iVal > 0xff) {
					lv_iVal = 0xff;
				}
				lv_argRet[y][x] = (byte)(lv_iVal & 0xff);
			}
		}


		int lv_iDestY = lv_iHeight - 1;
		int lv_iSrcY = lv_iHeight - 2;
		for (x = 0; x < lv_iWidth; x++) {
    		lv_argRet[0][x] = lv_argRet[1][x];
    		lv_argRet[lv_iDestY][x] = lv_argRet[lv_iSrcY][x];
    	}

		int lv_iDestX = lv_iWidth - 1;
		int lv_iSrcX = lv_iWidth - 2;
    	for (y = 0; y < lv_iHeight; y++) {
    		lv_argRet[y][0] = lv_argRet[y][1];
    		lv_argRet[y][lv_iDestX] = lv_argRet[y][lv_iSrcX];
    	}

    	return lv_argRet;
	}

	/**
	 * Works in place. Values are read from a copy, so pixels already written do not feed their
	 * neighbours. Only pixels strictly inside the area (clipped to the image) change.
	 */
	public static void LaplaceSharp(int[][] pm_ppbtImgData, CRect pm_rectArea) {
		if (pm_ppbtImgData == null || pm_ppbtImgData[0] == null) {
			return ;
		}

		int lv_iWidth = pm_ppbtImgData[0].length;
		int lv_iHeight = pm_ppbtImgData.length;

		int x, y;
		CRect lv_rectDst = new CRect(0, 0, lv_iWidth, lv_iHeight);
		lv_rectDst.IntersectRect(lv_rectDst, pm_rectArea);

		int[][] lv_ppbtSharp = Clone2D(pm_ppbtImgData);

		int lv_iImgHeight = lv_rectDst.bottom - 1;
		int lv_iImgWidth = lv_rectDst.right - 1;

		// The loops start one past top and left and stop two before bottom and right. For left 10
		// and right 20, only columns 11 to 18 change.
		for (y = lv_rectDst.top + 1; y < lv_iImgHeight; y++) {
			for (x = lv_rectDst.left + 1; x < lv_iImgWidth; x++) {
				int lv_iVal = lv_ppbtSharp[y][x] * 9 - lv_ppbtSharp[y][x - 1] - lv_ppbtSharp[y][x + 1] -
				              lv_ppbtSharp[y - 1][x] - lv_ppbtSharp[y - 1][x - 1] - lv_ppbtSharp[y - 1][x + 1] -
				              lv_ppbtSharp[y + 1][x] - lv_ppbtSharp[y + 1][x - 1] - lv_ppbtSharp[y + 1][x + 1];
				if (lv_iVal < 0) {
					lv_iVal = 0;
				} else if (lv_iVal > 0xff) {
					lv_iVal = 0xff;
				}
				pm_ppbtImgData[y][x] = (lv_iVal & 0xff);
			}
		}
	}

	/**
	 * Works like the int[][] area overload, but reads bytes from the copy as unsigned 0..255 and
	 * writes clamped bytes back into the caller's array.
	 */
	public static void LaplaceSharp(byte[][] pm_ppbtImgData, CRect pm_rectArea) {
		if (pm_ppbtImgData == null || pm_ppbtImgData[0] == null) {
			return ;
		}

		int lv_iWidth = pm_ppbtImgData[0].length;
		int lv_iHeight = pm_ppbtImgData.length;

		int x, y;
		CRect lv_rectDst = new CRect(0, 0, lv_iWidth, lv_iHeight);
		lv_rectDst.IntersectRect(lv_rectDst, pm_rectArea);

		// The copy is taken before any write, so every neighbour read is an original value.
		byte[][] lv_argRet = Clone2D(pm_ppbtImgData);

		int lv_iImgHeight = lv_rectDst.bottom - 1;
		int lv_iImgWidth = lv_rectDst.right - 1;

		for (y = lv_rectDst.top + 1; y < lv_iImgHeight; y++) {
			for (x = lv_rectDst.left + 1; x < lv_iImgWidth; x++) {
				int lv_iVal = (lv_argRet[y][x] & 0xff) * 9 - (lv_argRet[y][x - 1] & 0xff) - (lv_argRet[y][x + 1] & 0xff) -
				              (lv_argRet[y - 1][x] & 0xff) - (lv_argRet[y - 1][x - 1] & 0xff) - (lv_argRet[y - 1][x + 1] & 0xff) -
				              (lv_argRet[y + 1][x] & 0xff) - (lv_argRet[y + 1][x - 1] & 0xff) - (lv_argRet[y + 1][x + 1] & 0xff);
				if (lv_iVal < 0) {
					lv_iVal = 0;
				} else if (lv_iVal > 0xff) {
					lv_iVal = 0xff;
				}
				pm_ppbtImgData[y][x] = (byte)(lv_iVal & 0xff);
			}
		}
	}


	public static int[][] Clone2D (int[][] image) {
		int[][] lv_aryRet = null;

		if (image != null) {
			int lv_iImgHeight = image.length;
			lv_aryRet = new int[lv_iImgHeight][];

			for (int i = 0; i < lv_iImgHeight; i ++) {
				lv_aryRet[i] = image[i].clone();
			}
		}
		return lv_aryRet;
	}

	/**
	 * UCGrayThreshold also uses this to copy its gray image before binarizing.
	 */
	public static byte[][] Clone2D (byte[][] image) {
		byte[][] lv_aryRet = null;

		if (image != null) {
			int lv_iImgHeight = image.length;
			lv_aryRet = new byte[lv_iImgHeight][];

			for (int i = 0; i < lv_iImgHeight; i ++) {
				lv_aryRet[i] = image[i].clone();
			}
		}
		return lv_aryRet;
	}
}
