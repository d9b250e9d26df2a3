/*
 * Keeps a private copy of a grayscale image and, on request, a black/white mask computed from it
 * by UCZBinary's adaptive threshold. SetGrayImg must run before SetThresholdScale. A later
 * SetGrayImg leaves the old mask in place until SetThresholdScale runs again.
 */
package SelreLin;

public class UCGrayThreshold {

	private byte[][]	v_pbtGray		= null;
	private byte[][]	v_pbtThreshold	= null;

	public static byte[][] getBytesFromInts (int[][] pm_pbtImg) {
		byte[][] lv_ret = null;

		if (pm_pbtImg != null) {
			int lv_iWidth = pm_pbtImg[0].length;
			int lv_iHeight = pm_pbtImg.length;
			lv_ret = new byte[lv_iHeight][lv_iWidth];

			for (int y = 0; y < lv_iHeight; y++) {
				for (int x = 0; x < lv_iWidth; x++) {
					// Only the low 8 bits are kept, so 300 becomes 44, and the stored bytes read
					// as signed unless masked again.
					lv_ret[y][x] = (byte)(pm_pbtImg[y][x] & 0xff);
				}
			}
		}
		return lv_ret;
	}

	public static int[][] Clone2D (int[][] image) {
		int[][] lv_aryRet = null;

		if (image != null) {
			int lv_iImgHeight = image.length;
			lv_aryRet = new int[lv_iImgHeight][];

			for (int i = 0; i < lv_iImgHeight; i ++) {
				// Each row is cloned on its own, so the copy shares no row arrays with the source
				// and keeps ragged row lengths.
				lv_aryRet[i] = image[i].clone();
			}
		}
		return lv_aryRet;
	}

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


	public UCGrayThreshold() { }

	public void SetGrayImg (byte[][] pm_pbtGray) {
		v_pbtGray = null;

		if (pm_pbtGray != null) {
			v_pbtGray = Clone2D(pm_pbtGray);
		}
	}

	public void SetThresholdScale (double pm_dbPercent) {
		if (v_pbtGray != null) {
			v_pbtThreshold = UCSharp.Clone2D(v_pbtGray);

			v_pbtThreshold = UCZBinary.GetBinarizer(v_pbtThreshold, pm_dbPercent);
		}
	}


	public byte[][] getGray( ) {
		// Returns the stored array itself, so changes made by the caller alter the kept image.
		return this.v_pbtGray;
	}

	public byte[][] getThreshold () {
		return this.v_pbtThreshold;
	}

	public int width() {
		return((v_pbtGray != null) ? v_pbtGray[0].length : 0);
	}
	public int height() {
		return((v_pbtGray != null) ? v_pbtGray.length : 0);
	}
}
