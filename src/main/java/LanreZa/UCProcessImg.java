/*
 * Static helpers for binary line images stored as byte rows indexed [y][x], where 0 counts as
 * black and any other value as white. The slanted samplers read a line of pixels into a caller's
 * buffer, which GetPointCount, DelBlackByLength and DelWhiteByLength count or clean in place. The
 * margin scans mark colour changes into a separate grid, and GetAreaImg copies a clipped
 * rectangle.
 */
package LanreZa;

import LorleZo.CRect;

public class UCProcessImg {
	/**
	 * Moves x by the offset and y by (int)(-offset*factor + 0.5), then stores the factor on the
	 * point; offset 10 with factor 0.3 gives (int)(-2.5) = -2, so y drops by 2.
	 */
	public static void XOffsetPoint(UCPoint pm_pucPoint,int pm_iXOffset,double pm_dbKVal)
	{
		int lv_iYOffset = (int)(-pm_iXOffset*pm_dbKVal + 0.5);

		pm_pucPoint.v_dbKVal = pm_dbKVal;
		pm_pucPoint.v_iXPos += pm_iXOffset;
		pm_pucPoint.v_iYPos += lv_iYOffset;
	}
	/**
	 * Mirror of XOffsetPoint: y moves by the offset and x by (int)(-offset*factor + 0.5).
	 */
	public static void YOffsetPoint(UCPoint pm_pucPoint,int pm_iYOffset,double pm_dbKVal)
	{
		int lv_iXOffset = (int)(-pm_iYOffset*pm_dbKVal + 0.5);

		pm_pucPoint.v_dbKVal = pm_dbKVal;
		pm_pucPoint.v_iXPos += lv_iXOffset;
		pm_pucPoint.v_iYPos += pm_iYOffset;
	}

	/**
	 * Intersects the infinite line through the first two points with the line through the next two
	 * and writes the result into the fifth point, which changes only when true is returned. False
	 * means both lines are vertical or their slopes are equal.
	 */
	public static boolean GetCheckCrossPoint(
			UCPoint pm_pucFLStart,
			UCPoint pm_pucFLEnd,
			UCPoint pm_pucSLStart,
			UCPoint pm_pucSLEnd,
			UCPoint pm_ucCheckCrossPoint)
	{
		boolean lv_bResult;
		int lv_iFSX = pm_pucFLStart.v_iXPos;
		int lv_iFEX = pm_pucFLEnd.v_iXPos;
		int lv_iFSY = pm_pucFLStart.v_iYPos;
		int lv_iFEY = pm_pucFLEnd.v_iYPos;
		int lv_iSSX = pm_pucSLStart.v_iXPos;
		int lv_iSEX = pm_pucSLEnd.v_iXPos;
		int lv_iSSY = pm_pucSLStart.v_iYPos;
		int lv_iSEY = pm_pucSLEnd.v_iYPos;
		int lv_iFSubX = lv_iFEX - lv_iFSX;
		int lv_iFSubY = lv_iFEY - lv_iFSY;
		int lv_iSSubX = lv_iSEX - lv_iSSX;
		int lv_iSSubY = lv_iSEY - lv_iSSY;
		int lv_iDenominator;
		int lv_iNumerator;
		int lv_iXPos;
		int lv_iYPos;

		// A vertical first line fixes x at its own x, so y comes from the second line's equation;
		// adding half the divisor rounds the integer division.
		if (lv_iFSubX == 0)
		{
			if (lv_iSSubX == 0)
			{
				lv_bResult = false;
			} else
			{
				lv_iYPos = (lv_iSSubY*lv_iFSX + lv_iSSY*lv_iSSubX - lv_iSSX*lv_iSSubY + lv_iSSubX/2) / lv_iSSubX;
				pm_ucCheckCrossPoint.v_iXPos = lv_iFSX;
				pm_ucCheckCrossPoint.v_iYPos = lv_iYPos;
				lv_bResult = true;
			}
		} else
		{
			if (lv_iSSubX == 0)
			{
				lv_iYPos = (lv_iFSubY*lv_iSSX + lv_iFSY*lv_iFSubX - lv_iFSX*lv_iFSubY + lv_iFSubX/2) / lv_iFSubX;
				pm_ucCheckCrossPoint.v_iXPos = lv_iSSX;
				pm_ucCheckCrossPoint.v_iYPos = lv_iYPos;
				lv_bResult = true;
			} else
			{
				// Cross product of the two direction vectors; zero means parallel lines with no
				// single crossing.
				lv_iDenominator = lv_iFSubY*lv_iSSubX - lv_iSSubY*lv_iFSubX;

				if (lv_iDenominator == 0)
				{
					lv_bResult = false;

				} else
				{
					// Both line equations are multiplied by the two x spans and solved for x. For
					// (0,0)-(4,4) against (0,4)-(4,0), the denominator is 32, the numerator is 64,
					// and x = (64+16)/32 = 2.
					lv_iNumerator = lv_iSSY*lv_iFSubX*lv_iSSubX - lv_iFSY*lv_iFSubX*lv_iSSubX - lv_iSSubY*lv_iFSubX*lv_iSSX + lv_iFSubY*lv_iSSubX*lv_iFSX;
					lv_iXPos = (lv_iNumerator + lv_iDenominator/2) / lv_iDenominator;

					// The first line gives y only when its signed x span exceeds the second's. In
					// the example both spans are 4, so the second line gives y = (-8+16+2)/4 = 2.
					if (lv_iFSubX > lv_iSSubX)
					{
						lv_iYPos = (lv_iFSubY*lv_iXPos - lv_iFSubY*lv_iFSX + lv_iFSubX*lv_iFSY + lv_iFSubX/2) / lv_iFSubX;
					} else
					{
						lv_iYPos = (lv_iSSubY*lv_iXPos - lv_iSSubY*lv_iSSX + lv_iSSubX*lv_iSSY + lv_iSSubX/2) / lv_iSSubX;
					}
					pm_ucCheckCrossPoint.v_iXPos = lv_iXPos;
					pm_ucCheckCrossPoint.v_iYPos = lv_iYPos;
					lv_bResult = true;
				}
			}
		}

		return lv_bResult;
	}
	/**
	 * Copies pm_iLength pixels downward from the top point, one per row, with x drifting by the
	 * cotangent each row. It returns false and leaves the buffer untouched if the start or end
	 * point lies outside the image.
	 */
	public static boolean GetVLineDataTopToBottom(
												  byte[][] pm_ppbtImgData,
												  int pm_iImgWidth,
												  int pm_iImgHeight,
				                                  UCPoint pm_ptTopPos,
				                                  double pm_dbCtanVal,
				                                  int pm_iLength,
				                                  byte[] pm_pbtVLineData)
	{
		int lv_iYBase = pm_ptTopPos.v_iYPos;
		int lv_iXBase = pm_ptTopPos.v_iXPos;
		int lv_iYPos = lv_iYBase + pm_iLength;
		int lv_iXPos = lv_iXBase + (int)(pm_iLength*pm_dbCtanVal + 0.5);
		int lv_iIndex;
		// Starting at 0.5 makes each cast round the drift. From (10,5) with cotangent 0.25 and
		// length 4, the offsets 0.5, 0.75, 1.0 and 1.25 read x = 10, 10, 11, 11 on rows 5 to 8.
		double lv_dbXOffset = 0.5;

		if (lv_iYPos < 0 || lv_iXPos < 0 || lv_iYBase < 0 || lv_iXBase < 0
				|| lv_iYPos >= pm_iImgHeight || lv_iXPos >= pm_iImgWidth
				|| lv_iYBase >= pm_iImgHeight || lv_iXBase >= pm_iImgWidth)
		{
			return false;
		}

		lv_iYPos = lv_iYBase;

		for (lv_iIndex = 0; lv_iIndex < pm_iLength; lv_iIndex++)
		{
			lv_iXPos = lv_iXBase + (int)lv_dbXOffset;

			pm_pbtVLineData[lv_iIndex] = pm_ppbtImgData[lv_iYPos][lv_iXPos];

			lv_dbXOffset += pm_dbCtanVal;
			lv_iYPos++;
		}

		return true;
	}

	/**
	 * Mirror of the downward sampler: rows go up from the bottom point and the drift is subtracted
	 * from x.
	 */
	public static boolean GetVLineDataBottomToTop(
												  byte[][] pm_ppbtImgData,
												  int pm_iImgWidth,
												  int pm_iImgHeight,
												  UCPoint pm_ptBottomPos,
												  double pm_dbCtanVal,
												  int pm_iLength,
												  byte[] pm_pbtVLineData)
	{
		int lv_iYBase = pm_ptBottomPos.v_iYPos;
		int lv_iXBase = pm_ptBottomPos.v_iXPos;
		int lv_iYPos = lv_iYBase - pm_iLength;
		int lv_iXPos = lv_iXBase - (int)(pm_iLength*pm_dbCtanVal + 0.5);
		int lv_iIndex;
		double lv_dbXOffset = 0.5;

		if (lv_iYPos < 0 || lv_iXPos < 0 || lv_iYBase < 0 || lv_iXBase < 0
				|| lv_iYPos >= pm_iImgHeight || lv_iXPos >= pm_iImgWidth
				|| lv_iYBase >= pm_iImgHeight || lv_iXBase >= pm_iImgWidth)
		{
			return false;
		}

		lv_iYPos = lv_iYBase;

		for (lv_iIndex = 0; lv_iIndex < pm_iLength; lv_iIndex++)
		{
			lv_iXPos = lv_iXBase - (int)lv_dbXOffset;

			pm_pbtVLineData[lv_iIndex] = pm_ppbtImgData[lv_iYPos][lv_iXPos];

			lv_dbXOffset += pm_dbCtanVal;
			lv_iYPos--;
		}

		return true;
	}
	/**
	 * Copies pm_iLength pixels rightward, one per column, with y drifting by the tangent. It uses
	 * the same endpoint bounds check and rounding start as the vertical samplers.
	 */
	public static boolean GetHLineDataLeftToRight(
			byte[][] pm_ppbtImgData,
			int pm_iImgWidth,
			int pm_iImgHeight,
			UCPoint pm_ptLeftPos,
			double pm_dbTanVal,
			int pm_iLength,
			byte[] pm_pbtHLineData
	) {
		int lv_iYBase = pm_ptLeftPos.v_iYPos;
		int lv_iXBase = pm_ptLeftPos.v_iXPos;
		int lv_iYPos = lv_iYBase + (int) (pm_iLength * pm_dbTanVal + 0.5);
		int lv_iXPos = lv_iXBase + pm_iLength;
		int lv_iIndex;
		double lv_dbYOffset = 0.5;

		if (lv_iYPos < 0 || lv_iXPos < 0 || lv_iYBase < 0 || lv_iXBase < 0
				|| lv_iYPos >= pm_iImgHeight || lv_iXPos >= pm_iImgWidth
				|| lv_iYBase >= pm_iImgHeight || lv_iXBase >= pm_iImgWidth) {
			return false;
		}

		lv_iXPos = lv_iXBase;

		for (lv_iIndex = 0; lv_iIndex < pm_iLength; lv_iIndex++) {
			lv_iYPos = lv_iYBase + (int) lv_dbYOffset;

			pm_pbtHLineData[lv_iIndex] = pm_ppbtImgData[lv_iYPos][lv_iXPos];

			lv_dbYOffset += pm_dbTanVal;
			lv_iXPos++;
		}

		return true;
	}

	/**
	 * Mirror of the rightward sampler: columns go left and the drift is subtracted from y.
	 */
	public static boolean GetHLineDataRightToLeft(
			byte[][] pm_ppbtImgData,
			int pm_iImgWidth,
			int pm_iImgHeight,
			UCPoint pm_ptRightPos,
			double pm_dbTanVal,
			int pm_iLength,
			byte[] pm_pbtHLineData
	) {
		int lv_iYBase = pm_ptRightPos.v_iYPos;
		int lv_iXBase = pm_ptRightPos.v_iXPos;
		int lv_iYPos = lv_iYBase - (int) (pm_iLength * pm_dbTanVal + 0.5);
		int lv_iXPos = lv_iXBase - pm_iLength;
		int lv_iIndex;
		double lv_dbYOffset = 0.5;

		if (lv_iYPos < 0 || lv_iXPos < 0 || lv_iYBase < 0 || lv_iXBase < 0
				|| lv_iYPos >= pm_iImgHeight || lv_iXPos >= pm_iImgWidth
				|| lv_iYBase >= pm_iImgHeight || lv_iXBase >= pm_iImgWidth) {
			return false;
		}
		lv_iXPos = lv_iXBase;

		for (lv_iIndex = 0; lv_iIndex < pm_iLength; lv_iIndex++) {
			lv_iYPos = lv_iYBase - (int) lv_dbYOffset;

			pm_pbtHLineData[lv_iIndex] = pm_ppbtImgData[lv_iYPos][lv_iXPos];

			lv_dbYOffset += pm_dbTanVal;
			lv_iXPos--;
		}

		return true;
	}
	/**
	 * Counts zero bytes among the first pm_iLILength entries, so {0,-1,0,5} gives 2.
	 */
	public static int GetPointCount(
								    byte[] pm_pbtLineImg,
								    int pm_iLILength) {
		int lv_iIndex;
		int lv_iPointCount = 0;

		for (lv_iIndex = 0; lv_iIndex < pm_iLILength; lv_iIndex++) {
			if (pm_pbtLineImg[lv_iIndex] == 0) {
				lv_iPointCount++;
			}
		}
		return lv_iPointCount;
	}
	/**
	 * Sets every run of zeros shorter than the minimum to -1, in place. With minimum 3,
	 * {0,0,-1,0,0,0} keeps only the final run of three.
	 */
	public static void DelBlackByLength(byte[] pm_pbtLineImg, int pm_iLILength,
	                                    int pm_iMinBlackLength) {
		int lv_iIndex;
		int lv_iSubIndex;

		for (lv_iIndex = 0; lv_iIndex < pm_iLILength; lv_iIndex++) {
			if (pm_pbtLineImg[lv_iIndex] == 0) {
				{
					for (lv_iSubIndex = lv_iIndex + 1; lv_iSubIndex < pm_iLILength;
							lv_iSubIndex++) {
						if (pm_pbtLineImg[lv_iSubIndex] != 0) {
							break;
						}
					}
					if (lv_iSubIndex - lv_iIndex < pm_iMinBlackLength) {
						while (lv_iIndex < lv_iSubIndex) {
							pm_pbtLineImg[lv_iIndex] = -1;
							lv_iIndex++;
						}
					}
					// The jump plus the loop increment skips the byte that ended the run, which is
					// non-zero or past the end.
					lv_iIndex = lv_iSubIndex;
				}
			}
		}
	}
	
	/**
	 * Fills every run of non-zero bytes shorter than the minimum with zeros. With minimum 3,
	 * {0,-1,-1,0,7,7,7} becomes {0,0,0,0,7,7,7}.
	 */
	public static void DelWhiteByLength(byte[] pm_pbtLineImg, int pm_iLILength,
	                                    int pm_iMinWhiteLength) {
		int lv_iIndex;
		int lv_iSubIndex;
		DelBlackByLength(pm_pbtLineImg, pm_iLILength, 1);

		for (lv_iIndex = 0; lv_iIndex < pm_iLILength; lv_iIndex++) {
			if (pm_pbtLineImg[lv_iIndex] != 0) {
				for (lv_iSubIndex = lv_iIndex + 1; lv_iSubIndex < pm_iLILength;
						lv_iSubIndex++) {
					if (pm_pbtLineImg[lv_iSubIndex] == 0) {
						break;
					}
				}

				if (lv_iSubIndex - lv_iIndex < pm_iMinWhiteLength) {
					while (lv_iIndex < lv_iSubIndex) {
						pm_pbtLineImg[lv_iIndex] = 0;
						lv_iIndex++;
					}
				}
				lv_iIndex = lv_iSubIndex;
			}
		}
	}

	/**
	 * Walks each column downward, writing 0 where a non-zero pixel follows a zero and -1 where a
	 * pixel repeats the previous colour. Row 0 and any zero that follows a non-zero pixel are left
	 * unwritten, so those cells keep whatever the caller stored.
	 */
	public static void HMarginImg(
								  byte[][] pm_ppbtImgData,
								  int pm_iImgWidth,
								  int pm_iImgHeight,
								  byte[][] pm_ppbtDestImgData) {
		int lv_iX;
		int lv_iY;
		boolean lv_bPrevIsBlack;
		for (lv_iX = 0; lv_iX < pm_iImgWidth; lv_iX++) {
			if (pm_ppbtImgData[0][lv_iX] != 0) {
				lv_bPrevIsBlack = false;
			} else {
				lv_bPrevIsBlack = true;
			}

			for (lv_iY = 1; lv_iY < pm_iImgHeight; lv_iY++) {
				if (pm_ppbtImgData[lv_iY][lv_iX] != 0) {
					if (lv_bPrevIsBlack) {
						pm_ppbtDestImgData[lv_iY][lv_iX] = 0;
						lv_bPrevIsBlack = false;
					} else {
						pm_ppbtDestImgData[lv_iY][lv_iX] = -1;
					}
				} else {
					if (!lv_bPrevIsBlack) {
						lv_bPrevIsBlack = true;
					} else {
						pm_ppbtDestImgData[lv_iY][lv_iX] = -1;
					}
				}
			}
		}
	}
	/**
	 * Row-wise scan that marks changes in both directions with 0 and repeats with -1, skipping row
	 * 0. Column 0 is compared with itself, so it always gets -1.
	 */
	public static void VMarginImg(
								  byte[][] pm_ppbtImgData,
								  int pm_iImgWidth,
								  int pm_iImgHeight,
								  byte[][] pm_ppbtDestImgData) {
		int lv_iX;
		int lv_iY;
		boolean lv_bPrevIsBlack;

		for (lv_iY = 1; lv_iY < pm_iImgHeight; lv_iY++) {
			if (pm_ppbtImgData[lv_iY][0] != 0) {
				lv_bPrevIsBlack = false;
			} else {
				lv_bPrevIsBlack = true;
			}

			for (lv_iX = 0; lv_iX < pm_iImgWidth; lv_iX++) {
				if (pm_ppbtImgData[lv_iY][lv_iX] != 0) {
					if (lv_bPrevIsBlack) {
						pm_ppbtDestImgData[lv_iY][lv_iX] = 0;
						lv_bPrevIsBlack = false;
					} else {
						pm_ppbtDestImgData[lv_iY][lv_iX] = -1;
					}
				} else {
					if (!lv_bPrevIsBlack) {
						pm_ppbtDestImgData[lv_iY][lv_iX] = 0;
						lv_bPrevIsBlack = true;
					} else {
						pm_ppbtDestImgData[lv_iY][lv_iX] = -1;
					}
				}
			}
		}
	}

	/**
	 * Copies the selection into a new height-by-width array, reading left, top, Width() and
	 * Height() after IntersectRect is called on the caller's rectangle. It returns null for a null
	 * image, a null first row or an empty area, and uses row 0's length as the image width.
	 */
	public static byte[][] GetAreaImg(
								  byte[][] pm_pbtSrcImgData,
								  CRect pm_rectSelArea) {
		byte[][] lv_pbtDestImgData = null;

		if (pm_pbtSrcImgData != null && pm_pbtSrcImgData[0] != null) {
			CRect lv_rectSrcImgArea = new CRect(0, 0,
													pm_pbtSrcImgData[0].length,
													pm_pbtSrcImgData.length);

			pm_rectSelArea.IntersectRect(pm_rectSelArea, lv_rectSrcImgArea);

			int lv_iRow;
			int lv_iLeft;
			int lv_iTop;
			int lv_iDestImgWidth = pm_rectSelArea.Width();
			int lv_iDestImgHeight = pm_rectSelArea.Height();

			if (lv_iDestImgHeight > 0 && lv_iDestImgWidth > 0) {
				lv_pbtDestImgData = new byte[lv_iDestImgHeight][lv_iDestImgWidth];
				lv_iLeft = pm_rectSelArea.left;
				lv_iTop = pm_rectSelArea.top;

				for (lv_iRow = 0; lv_iRow < lv_iDestImgHeight; lv_iRow++) {
					System.arraycopy(pm_pbtSrcImgData[lv_iTop + lv_iRow], lv_iLeft,
							lv_pbtDestImgData[lv_iRow], 0, lv_iDestImgWidth);
				}
			}
		}

		return lv_pbtDestImgData;
	}
	/**
	 * Same copy for int grids.
	 */
	public static int[][] GetAreaImg(
			int[][] pm_pbtSrcImgData,
			CRect pm_rectSelArea) {
		int[][] lv_pbtDestImgData = null;

		if (pm_pbtSrcImgData != null && pm_pbtSrcImgData[0] != null) {
			CRect lv_rectSrcImgArea = new CRect(0, 0,
					pm_pbtSrcImgData[0].length,
					pm_pbtSrcImgData.length);

			pm_rectSelArea.IntersectRect(pm_rectSelArea, lv_rectSrcImgArea);

			int lv_iRow;
			int lv_iLeft;
			int lv_iTop;
			int lv_iDestImgWidth = pm_rectSelArea.Width();
			int lv_iDestImgHeight = pm_rectSelArea.Height();

			if (lv_iDestImgHeight > 0 && lv_iDestImgWidth > 0) {
				lv_pbtDestImgData = new int[lv_iDestImgHeight][lv_iDestImgWidth];
				lv_iLeft = pm_rectSelArea.left;
				lv_iTop = pm_rectSelArea.top;

				for (lv_iRow = 0; lv_iRow < lv_iDestImgHeight; lv_iRow++) {
					System.arraycopy(pm_pbtSrcImgData[lv_iTop + lv_iRow], lv_iLeft,
							lv_pbtDestImgData[lv_iRow], 0, lv_iDestImgWidth);
				}
			}
		}

		return lv_pbtDestImgData;
	}
}
