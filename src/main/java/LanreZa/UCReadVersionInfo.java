/*
 * Reads four 15-bit strips from a grid of cells, where a 0 cell sets its bit, and decodes each
 * strip with UCBCH15_5. ReadVersionInfo stores the decoded version and Decode's return value for
 * each strip, giving eight ints in the order left, right, top and bottom. The row count is used
 * for both dimensions, and at least 19 rows are needed.
 */
package LanreZa;

import LorleZo.UCBCH15_5;

 
public class UCReadVersionInfo{



	public static void ReadVersionInfo(
										int[][] pm_pbtGridImg,
										int[] pm_pbtVersionAndDiff)
	{
		// One-element out parameter for the decoded version, reused for all four reads.
		int[] lv_iVersion = new int[1];
		int lv_iIndex = 0;
		int lv_iDiff;
		
		lv_iDiff = ReadLeftVersionInfo(pm_pbtGridImg,
		                               lv_iVersion);
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iVersion[0];
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iDiff;
		
		lv_iDiff = ReadRightVersionInfo(pm_pbtGridImg,
		                                lv_iVersion);
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iVersion[0];
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iDiff;
		
		lv_iDiff = ReadTopVersionInfo(pm_pbtGridImg,
		                              lv_iVersion);
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iVersion[0];
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iDiff;
		
		lv_iDiff = ReadBottomVersionInfo(pm_pbtGridImg,
		                                 lv_iVersion);
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iVersion[0];
		pm_pbtVersionAndDiff[lv_iIndex++] = lv_iDiff;
	}


	/**
	 * Reads column 1 from row dim-5 up to row dim-19, filling bit 14 (0x4000) first and bit 0
	 * last.
	 */
	private static int ReadLeftVersionInfo(int[][] pm_pbtGridImg, int[] pm_iDstVersion)
	{
		int lv_iDimension = pm_pbtGridImg.length;
		int lv_iVersionInfo = 0;
		int lv_iMask = 0x4000;
		int lv_iIndex;

		for (lv_iIndex = 4; lv_iIndex < 19; lv_iIndex++)
		{
			if (pm_pbtGridImg[lv_iDimension - 1 - lv_iIndex][1] == 0)
				lv_iVersionInfo |= lv_iMask;
			lv_iMask >>= 1;
		}

		return UCBCH15_5.Decode(lv_iVersionInfo, pm_iDstVersion);
	}


	/**
	 * Reads column dim-2 from row 4 to row 18, where row 4 becomes bit 0 and row 18 becomes bit
	 * 14.
	 */
	private static int ReadRightVersionInfo(int[][] pm_pbtGridImg, int[] pm_iDstVersion)
	{
		int lv_iDimension = pm_pbtGridImg.length;
		int lv_iVersionInfo = 0;
		int lv_iMask = 0x01;
		int lv_iIndex;

		for (lv_iIndex = 4; lv_iIndex < 19; lv_iIndex++)
		{
			if (pm_pbtGridImg[lv_iIndex][lv_iDimension - 2] == 0)
				lv_iVersionInfo |= lv_iMask;
			lv_iMask <<= 1;
		}
		return UCBCH15_5.Decode(lv_iVersionInfo, pm_iDstVersion);
	}


	/**
	 * Reads row 1 from column dim-5 leftward to dim-19, most significant bit first, like the left
	 * reader transposed.
	 */
	private static int ReadTopVersionInfo(int[][] pm_pbtGridImg, int[] pm_iDstVersion)
	{
		int lv_iDimension = pm_pbtGridImg.length;
		int lv_iVersionInfo = 0;
		int lv_iMask = 0x4000;
		int lv_iIndex;

		for (lv_iIndex = 4; lv_iIndex < 19; lv_iIndex++)
		{
			if (pm_pbtGridImg[1][lv_iDimension - 1 - lv_iIndex] == 0)
				lv_iVersionInfo |= lv_iMask;
			lv_iMask >>= 1;
		}

		return UCBCH15_5.Decode(lv_iVersionInfo, pm_iDstVersion);
	}


	/**
	 * Reads row dim-2 across columns 4 to 18, least significant bit first, like the right reader
	 * transposed.
	 */
	private static int ReadBottomVersionInfo(int[][] pm_pbtGridImg, int[] pm_iDstVersion)
	{
		int lv_iDimension = pm_pbtGridImg.length;
		int lv_iVersionInfo = 0;
		int lv_iMask = 0x01;
		int lv_iIndex;

		for (lv_iIndex = 4; lv_iIndex < 19; lv_iIndex++)
		{
			if (pm_pbtGridImg[lv_iDimension - 2][lv_iIndex] == 0)
				lv_iVersionInfo |= lv_iMask;
			lv_iMask <<= 1;
		}

		return UCBCH15_5.Decode(lv_iVersionInfo, pm_iDstVersion);
	}

}
