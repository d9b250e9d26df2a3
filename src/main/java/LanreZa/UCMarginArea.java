/*
 * Holds the four border lines of a candidate four-sided area in a 2D byte image, derives its
 * corners from them, and judges its orientation and a possible version number. Callers set the
 * lines in a fixed chain: left, then the top line nearest the left, the right line nearest the
 * top, and the bottom line nearest the right. Each step records one corner distance. GetVertex
 * then intersects the lines, refines each corner by scanning the image, rejects bad areas and
 * reads each corner's pixel colour. The Is…Angle tests combine those distances and colours,
 * GetPossibleVersion estimates a version from the side lengths, and getMarginArea returns the
 * corners' bounding box.
 */
package LanreZa;

import LorleZo.CRect;

public class UCMarginArea 
{
	/**
	 * The four border lines stay null until the matching setter succeeds; GetVertex and
	 * GetPossibleVersion dereference all four without checking.
	 */
	private UCVLine v_pucLeftLine = null;
	private UCVLine v_pucRightLine = null;
	private UCHLine v_pucTopLine = null;
	private UCHLine v_pucBottomLine;
	/**
	 * Corner distances, filled by the setters; the Is…Angle tests compare them pairwise. All four
	 * start at the same value, so two corners not yet set compare as neither less nor greater.
	 */
	private int v_iLeftTopDistance = 268435455;
	private int v_iRightTopDistance = 268435455;
	private int v_iLeftBottomDistance = 268435455;
	private int v_iRightBottomDistance = 268435455;
	/**
	 * Corner points, written in place by the cross-point calls in GetVertex and later replaced by
	 * the trim methods; the getters hand out these same objects.
	 */
	private UCPoint v_ptLeftTop = new UCPoint();
	private boolean v_bLeftTopIsBlack = false; //是左上角顶点是否为黑色
	private UCPoint v_ptRightTop = new UCPoint();
	private boolean v_bRightTopIsBlack = false; //是右上角顶点是否为黑色
	private UCPoint v_ptRightBottom = new UCPoint();
	private boolean v_bRightBottomIsBlack = false; //是右下角顶点是否为黑色
	private UCPoint v_ptLeftBottom = new UCPoint();
	private boolean v_bLeftBottomIsBlack = false; //是左下角顶点是否为黑色
	/**
	 * Cached result of GetPossibleVersion; any value of zero or below means "not computed", so
	 * GetVertex resets it to -1 to force a fresh estimate.
	 */
	private int v_iPossibleVersion = -1; //可能的版本号
	
	/**
	 * Signed horizontal offset of pm_ptPos from the line through pm_ptLineStart, using the slope
	 * stored on the end point as dx per dy. A negative value means the point is to the left.
	 */
	private int GetDistancePointToVLine(UCPoint pm_ptLineStart, UCPoint pm_ptLineEnd, UCPoint pm_ptPos)
	{
		int lv_iYSubVal = pm_ptPos.v_iYPos - pm_ptLineStart.v_iYPos;
		// Rounded to the nearest pixel for either sign.
		int lv_iXPos = (int)Math.floor(lv_iYSubVal * pm_ptLineEnd.v_dbKVal + 0.5);
		lv_iXPos += pm_ptLineStart.v_iXPos;
		int lv_iXSubVal = pm_ptPos.v_iXPos - lv_iXPos;
		return lv_iXSubVal;
	}
	/**
	 * Signed vertical offset of pm_ptPos from the line through pm_ptLineStart, using the end
	 * point's slope as dy per dx; negative means pm_ptPos has a smaller Y. Example: start (0,10),
	 * slope 0.2, point (50,30) gives a line Y of 10+10=20, so the result is 10.
	 */
	private int GetDistancePointToHLine(UCPoint pm_ptLineStart, UCPoint pm_ptLineEnd, UCPoint pm_ptPos)
	{
		int lv_iXSubVal = pm_ptPos.v_iXPos - pm_ptLineStart.v_iXPos;
		int lv_iYPos = (int)Math.floor(lv_iXSubVal * pm_ptLineEnd.v_dbKVal + 0.5);
		lv_iYPos += pm_ptLineStart.v_iYPos;
		int lv_iYSubVal = pm_ptPos.v_iYPos - lv_iYPos;
		return lv_iYSubVal;
	}
	
	//矫正位于图像左上角的角点
	private void TrimLeftTopPoint(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		// Refines the left-top corner by finding where the top edge and the left edge actually
		// start in the image, then combining the Y found for one with the X found for the other.
		UCPoint lv_pptTStart  = v_pucTopLine.GetStartPoint();
		UCPoint lv_pptTEnd  = v_pucTopLine.GetEndPoint();
		UCPoint lv_pptLStart  = v_pucLeftLine.GetStartPoint();
		UCPoint lv_pptLEnd  = v_pucLeftLine.GetEndPoint();
	
		// Only half the top line's X span is sampled per pass; a zero or negative half skips the
		// top search, leaving lv_bHaveTop false and the corner unchanged.
		int lv_iHLineLength = lv_pptTEnd.v_iXPos - lv_pptTStart.v_iXPos;
		UCPoint lv_ptLeftTop = new UCPoint();
		UCPoint lv_ptLTBufFT = new UCPoint();
		UCPoint lv_ptLTBufFL = new UCPoint();
		int lv_iOffset = 0;
		boolean lv_bHaveTop = false;
		boolean lv_bHaveLeft = false;
		lv_iHLineLength /= 2;
		if(lv_iHLineLength > 0)
		{
			lv_ptLeftTop.Clone(v_ptLeftTop);
			// The search starts offset by -9 along Y from the intersection corner, following the
			// top line's slope, and moves by +1 per pass, so a row that is already dense at the
			// start is accepted at once.
			UCProcessImg.YOffsetPoint(lv_ptLeftTop,  -9, lv_pptTEnd.v_dbKVal);
			byte[] lv_pbtHLine = new byte[lv_iHLineLength];
			lv_iOffset = 0;
			// Each pass shifts a fresh copy of the start point, so offsets never accumulate; the
			// loop ends at image height or when the sampler reports failure.
			while(lv_iOffset < pm_iImgHeight)
			{
				lv_ptLTBufFT.Clone(lv_ptLeftTop);
				UCProcessImg.YOffsetPoint(lv_ptLTBufFT,  lv_iOffset, lv_pptTEnd.v_dbKVal);
				
				if(!UCProcessImg.GetHLineDataLeftToRight(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptLTBufFT, lv_pptTEnd.v_dbKVal, lv_iHLineLength, lv_pbtHLine))
					break;
				// Example of the test: a half length of 60 removes white runs with threshold 12,
				// and the row counts as the edge only if more than 40 points remain (60*2/3 = 40
				// in integer arithmetic).
				UCProcessImg.DelWhiteByLength(lv_pbtHLine, lv_iHLineLength, lv_iHLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtHLine, lv_iHLineLength);
				
				if(lv_iPointCount > lv_iHLineLength * 2 / 3)
				{
					lv_bHaveTop = true;
					break;
				}
				lv_iOffset++;
			}
		}
		int lv_iVLineLength = lv_pptLEnd.v_iYPos - lv_pptLStart.v_iYPos;
		lv_iVLineLength /= 2;
		if(lv_iVLineLength > 0)
		{
			// lv_ptLeftTop is reused for the left-edge search, so it is re-cloned from the corner
			// before the X offset of -9 is applied.
			lv_ptLeftTop.Clone(v_ptLeftTop);
			UCProcessImg.XOffsetPoint(lv_ptLeftTop, -9, lv_pptLEnd.v_dbKVal);
			byte[] lv_pbtVLine = new byte[lv_iVLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgWidth)
			{
				lv_ptLTBufFL.Clone(lv_ptLeftTop);
				UCProcessImg.XOffsetPoint(lv_ptLTBufFL,  lv_iOffset, lv_pptLEnd.v_dbKVal);
				if(!UCProcessImg.GetVLineDataTopToBottom(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptLTBufFL, lv_pptLEnd.v_dbKVal, lv_iVLineLength, lv_pbtVLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtVLine, lv_iVLineLength,lv_iVLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtVLine, lv_iVLineLength);
				if(lv_iPointCount > lv_iVLineLength * 2 / 3)
				{
					lv_bHaveLeft = true;
					break;
				}
				lv_iOffset++;
			}
		}
		// Both searches must succeed, because lv_ptLTBufFT and lv_ptLTBufFL hold only the last
		// position tried when a search fails; the merged corner is also dropped if it lies outside
		// the image.
		if(lv_bHaveLeft && lv_bHaveTop)
		{
			lv_ptLeftTop.v_iYPos = lv_ptLTBufFT.v_iYPos;
			lv_ptLeftTop.v_iXPos = lv_ptLTBufFL.v_iXPos;
			
			if(lv_ptLeftTop.v_iXPos >= 0 && lv_ptLeftTop.v_iXPos < pm_iImgWidth && 
			   lv_ptLeftTop.v_iYPos >= 0 && lv_ptLeftTop.v_iYPos < pm_iImgHeight)
				v_ptLeftTop.Clone(lv_ptLeftTop);
		}
	} 
	//矫正位于图像右上角的角点
	private void TrimRightTopPoint(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		// Same refinement for the right-top corner: the top scan runs right to left, and the
		// right-edge scan starts at X offset +9 and steps toward decreasing offsets.
		UCPoint lv_pptTStart  = v_pucTopLine.GetStartPoint();
		UCPoint lv_pptTEnd  = v_pucTopLine.GetEndPoint();
		UCPoint lv_pptRStart  = v_pucRightLine.GetStartPoint();
		UCPoint lv_pptREnd  = v_pucRightLine.GetEndPoint();
	
		int lv_iHLineLength = lv_pptTEnd.v_iXPos - lv_pptTStart.v_iXPos;
		UCPoint lv_ptRightTop = new UCPoint();
		UCPoint lv_ptRTBufFT = new UCPoint();
		UCPoint lv_ptRTBufFR = new UCPoint();
		int lv_iOffset = 0;
		boolean lv_bHaveTop = false;
		boolean lv_bHaveRight = false;
		lv_iHLineLength /= 2;
		if(lv_iHLineLength > 0)
		{
			lv_ptRightTop.Clone(v_ptRightTop);
			UCProcessImg.YOffsetPoint(lv_ptRightTop, -9, lv_pptTEnd.v_dbKVal);
			byte[] lv_pbtHLine = new byte[lv_iHLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgHeight)
			{
				lv_ptRTBufFT.Clone(lv_ptRightTop);
				UCProcessImg.YOffsetPoint(lv_ptRTBufFT,  lv_iOffset, lv_pptTEnd.v_dbKVal);
				if(!UCProcessImg.GetHLineDataRightToLeft(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptRTBufFT, lv_pptTEnd.v_dbKVal, lv_iHLineLength, lv_pbtHLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtHLine, lv_iHLineLength, lv_iHLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtHLine, lv_iHLineLength);
				if(lv_iPointCount > lv_iHLineLength * 2 / 3)
				{
					lv_bHaveTop = true;
					break;
				}
				lv_iOffset++;
			}
		}
		int lv_iVLineLength = lv_pptREnd.v_iYPos - lv_pptRStart.v_iYPos;
		lv_iVLineLength /= 2;
		if(lv_iVLineLength > 0)
		{
			lv_ptRightTop.Clone(v_ptRightTop);
			UCProcessImg.XOffsetPoint(lv_ptRightTop,  9, lv_pptREnd.v_dbKVal);
			byte[] lv_pbtVLine = new byte[lv_iVLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgWidth)
			{
				lv_ptRTBufFR.Clone(lv_ptRightTop);
				UCProcessImg.XOffsetPoint(lv_ptRTBufFR,  -lv_iOffset, lv_pptREnd.v_dbKVal);
				if(!UCProcessImg.GetVLineDataTopToBottom(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptRTBufFR, lv_pptREnd.v_dbKVal, lv_iVLineLength, lv_pbtVLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtVLine, lv_iVLineLength, lv_iVLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtVLine, lv_iVLineLength);
				if(lv_iPointCount > lv_iVLineLength * 2 / 3)
				{
					lv_bHaveRight = true;
					break;
				}
				lv_iOffset++;
			}
		}
		if(lv_bHaveRight && lv_bHaveTop)
		{
			lv_ptRightTop.v_iYPos = lv_ptRTBufFT.v_iYPos;
			lv_ptRightTop.v_iXPos = lv_ptRTBufFR.v_iXPos;
			if(lv_ptRightTop.v_iXPos >= 0 && lv_ptRightTop.v_iXPos < pm_iImgWidth && 
			   lv_ptRightTop.v_iYPos >= 0 && lv_ptRightTop.v_iYPos < pm_iImgHeight)
				v_ptRightTop.Clone(lv_ptRightTop);
		}
	}
	//矫正位于图像左下角的角点
	private void TrimLeftBottomPoint(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		// Same refinement for the left-bottom corner: the bottom scan starts at Y offset +9 and
		// steps toward decreasing offsets, and the left-edge scan samples bottom to top.
		UCPoint lv_pptBStart  = v_pucBottomLine.GetStartPoint();
		UCPoint lv_pptBEnd  = v_pucBottomLine.GetEndPoint();
		UCPoint lv_pptLStart  = v_pucLeftLine.GetStartPoint();
		UCPoint lv_pptLEnd  = v_pucLeftLine.GetEndPoint();
	
		int lv_iHLineLength = lv_pptBEnd.v_iXPos - lv_pptBStart.v_iXPos;
		UCPoint lv_ptLeftBottom = new UCPoint();
		UCPoint lv_ptLBBufFB = new UCPoint();
		UCPoint lv_ptLBBufFL = new UCPoint();
		int lv_iOffset = 0;
		boolean lv_bHaveBottom = false;
		boolean lv_bHaveLeft = false;
		lv_iHLineLength /= 2;
		if(lv_iHLineLength > 0)
		{
			lv_ptLeftBottom.Clone(v_ptLeftBottom);
			UCProcessImg.YOffsetPoint(lv_ptLeftBottom, 9, lv_pptBEnd.v_dbKVal);
			byte[] lv_pbtHLine = new byte[lv_iHLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgHeight)
			{
				lv_ptLBBufFB.Clone(lv_ptLeftBottom);
				UCProcessImg.YOffsetPoint(lv_ptLBBufFB, -lv_iOffset, lv_pptBEnd.v_dbKVal);
				if(!UCProcessImg.GetHLineDataLeftToRight(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptLBBufFB, lv_pptBEnd.v_dbKVal, lv_iHLineLength, lv_pbtHLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtHLine, lv_iHLineLength, lv_iHLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtHLine, lv_iHLineLength);
				if(lv_iPointCount > lv_iHLineLength * 2 / 3)
				{
					lv_bHaveBottom = true;
					break;
				}
				lv_iOffset++;
			}
		}
		// The left line's Y span is reused here, so this scan covers half the left side measured
		// from the bottom corner.
		int lv_iVLineLength = lv_pptLEnd.v_iYPos - lv_pptLStart.v_iYPos;
		lv_iVLineLength /= 2;
		if(lv_iVLineLength > 0)
		{
			lv_ptLeftBottom.Clone(v_ptLeftBottom);
			UCProcessImg.XOffsetPoint(lv_ptLeftBottom, -9, lv_pptLEnd.v_dbKVal);
			byte[] lv_pbtVLine = new byte[lv_iVLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgWidth)
			{
				lv_ptLBBufFL.Clone(lv_ptLeftBottom);
				UCProcessImg.XOffsetPoint(lv_ptLBBufFL,  lv_iOffset, lv_pptLEnd.v_dbKVal);
				if(!UCProcessImg.GetVLineDataBottomToTop(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptLBBufFL, lv_pptLEnd.v_dbKVal, lv_iVLineLength, lv_pbtVLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtVLine, lv_iVLineLength, lv_iVLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtVLine, lv_iVLineLength);
				if(lv_iPointCount > lv_iVLineLength * 2 / 3)
				{
					lv_bHaveLeft = true;
					break;
				}
				lv_iOffset++;
			}
		}
		if(lv_bHaveLeft && lv_bHaveBottom)
		{
			lv_ptLeftBottom.v_iXPos = lv_ptLBBufFL.v_iXPos;
			lv_ptLeftBottom.v_iYPos = lv_ptLBBufFB.v_iYPos;
			if(lv_ptLeftBottom.v_iXPos >= 0 && lv_ptLeftBottom.v_iXPos < pm_iImgWidth && 
			   lv_ptLeftBottom.v_iYPos >= 0 && lv_ptLeftBottom.v_iYPos < pm_iImgHeight)
				v_ptLeftBottom.Clone(lv_ptLeftBottom);
		}
	} 
	//对版本号数组做冒泡排序，返回基准位置上的值
	private int GetSortedVersion(int []pm_piVersion, int pm_iCount, int pm_iBaseIndex) 
	{
		// Bubble sort that stops once positions pm_iBaseIndex and above are fixed, so the returned
		// value is the element of that rank in ascending order. Example with count 4 and base 1:
		// {5,3,4,4} becomes {3,4,4,5} after the first pass, the second pass makes no swap, and 4
		// (the second smallest) is returned. The array is reordered in place.
		boolean lv_bSwapped = false;
		int lv_iVal;
		int lv_iIndex = pm_iCount - 1;
		int lv_iSubIndex;
		while(lv_iIndex >= pm_iBaseIndex)
		{
			lv_bSwapped = false;
			for(lv_iSubIndex = 0; lv_iSubIndex < lv_iIndex; lv_iSubIndex++) {
				if(pm_piVersion[lv_iSubIndex] > pm_piVersion[lv_iSubIndex + 1]) 
				{
					lv_bSwapped = true;
					lv_iVal = pm_piVersion[lv_iSubIndex];
					pm_piVersion[lv_iSubIndex] = pm_piVersion[lv_iSubIndex + 1];
					pm_piVersion[lv_iSubIndex + 1] = lv_iVal;
				}
			}
			if(!lv_bSwapped) 
			{
				break;
			}
			lv_iIndex--;
		}
		// When no pass swaps anything, the array is already fully sorted, so the early break still
		// leaves the right value at the base index.
		return pm_piVersion[pm_iBaseIndex];
	}
	//求出两点间的距离
	private double GetDistance(UCPoint pm_ptFirstPoint, UCPoint pm_ptSecondPoint) 
	{
		// Euclidean distance, with the squares computed in int before conversion.
		int lv_iXSub = pm_ptFirstPoint.v_iXPos - pm_ptSecondPoint.v_iXPos;
		int lv_iYSub = pm_ptFirstPoint.v_iYPos - pm_ptSecondPoint.v_iYPos;
		return Math.sqrt(lv_iXSub * lv_iXSub + lv_iYSub * lv_iYSub);
	}

    //矫正位于图像右下脚的角点
	public void TrimRightBottomPoint(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		// Same refinement for the right-bottom corner: both offsets start at +9, the bottom scan
		// runs right to left and the right-edge scan bottom to top.
		UCPoint lv_pptBStart  = v_pucBottomLine.GetStartPoint();
		UCPoint lv_pptBEnd  = v_pucBottomLine.GetEndPoint();
		UCPoint lv_pptRStart  = v_pucRightLine.GetStartPoint();
		UCPoint lv_pptREnd  = v_pucRightLine.GetEndPoint();
	
		int lv_iHLineLength = lv_pptBEnd.v_iXPos - lv_pptBStart.v_iXPos;
		UCPoint lv_ptRightBottom = new UCPoint();
		UCPoint lv_ptRBBufFB = new UCPoint();
		UCPoint lv_ptRBBufFR = new UCPoint();
		int lv_iOffset = 0;
		boolean lv_bHaveBottom = false;
		boolean lv_bHaveRight = false;
		lv_iHLineLength /= 2;
		if(lv_iHLineLength > 0)
		{
			lv_ptRightBottom.Clone(v_ptRightBottom);
			UCProcessImg.YOffsetPoint(lv_ptRightBottom, 9, lv_pptBEnd.v_dbKVal);
			byte[] lv_pbtHLine = new byte[lv_iHLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgHeight)
			{
				lv_ptRBBufFB.Clone(lv_ptRightBottom);
				UCProcessImg.YOffsetPoint(lv_ptRBBufFB, -lv_iOffset, lv_pptBEnd.v_dbKVal);
				if(!UCProcessImg.GetHLineDataRightToLeft(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptRBBufFB, lv_pptBEnd.v_dbKVal, lv_iHLineLength, lv_pbtHLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtHLine, lv_iHLineLength, lv_iHLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtHLine, lv_iHLineLength);
				if(lv_iPointCount > lv_iHLineLength * 2 / 3)
				{
					lv_bHaveBottom = true;
					break;
				}
				lv_iOffset++;
			}
		}
		int lv_iVLineLength = lv_pptREnd.v_iYPos - lv_pptRStart.v_iYPos;
		lv_iVLineLength /= 2;
		if(lv_iVLineLength > 0)
		{
			lv_ptRightBottom.Clone(v_ptRightBottom);
			UCProcessImg.XOffsetPoint(lv_ptRightBottom, 9, lv_pptREnd.v_dbKVal);
			byte[] lv_pbtVLine = new byte[lv_iVLineLength];
			lv_iOffset = 0;
			while(lv_iOffset < pm_iImgWidth)
			{
				lv_ptRBBufFR.Clone(lv_ptRightBottom);
				UCProcessImg.XOffsetPoint(lv_ptRBBufFR, -lv_iOffset, lv_pptREnd.v_dbKVal);
				if(!UCProcessImg.GetVLineDataBottomToTop(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptRBBufFR,lv_pptREnd.v_dbKVal, lv_iVLineLength, lv_pbtVLine))
					break;
				UCProcessImg.DelWhiteByLength(lv_pbtVLine, lv_iVLineLength, lv_iVLineLength/5);
				int lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtVLine, lv_iVLineLength);
				if(lv_iPointCount > lv_iVLineLength * 2 / 3)
				{
					lv_bHaveRight = true;
					break;
				}
				lv_iOffset++;
			}
		}
		if(lv_bHaveRight && lv_bHaveBottom)
		{
			lv_ptRightBottom.v_iXPos = lv_ptRBBufFR.v_iXPos;
			lv_ptRightBottom.v_iYPos = lv_ptRBBufFB.v_iYPos;
			if(lv_ptRightBottom.v_iXPos >= 0 && lv_ptRightBottom.v_iXPos < pm_iImgWidth && 
			   lv_ptRightBottom.v_iYPos >= 0 && lv_ptRightBottom.v_iYPos < pm_iImgHeight)
				v_ptRightBottom.Clone(lv_ptRightBottom);
		}
	}
	/**
	 * A corner counts as black when its pixel is exactly 0, read as [row Y][column X]. There is no
	 * bounds check, so the corners must already lie inside the image; GetVertex calls this only
	 * after CanDeleteMarginArea has confirmed that.
	 */
	public void GetVertexPointClr(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		if(pm_ppbtImgData[v_ptLeftTop.v_iYPos][v_ptLeftTop.v_iXPos] == 0)
		{
			v_bLeftTopIsBlack = true;
		}
		else
		{
			v_bLeftTopIsBlack = false;
		}
		if(pm_ppbtImgData[v_ptRightTop.v_iYPos][v_ptRightTop.v_iXPos] == 0)
		{
			v_bRightTopIsBlack = true;
		}
		else
		{
			v_bRightTopIsBlack = false;
		}
		if(pm_ppbtImgData[v_ptRightBottom.v_iYPos][v_ptRightBottom.v_iXPos] == 0)
		{
			v_bRightBottomIsBlack = true;
		}
		else
		{
			v_bRightBottomIsBlack = false;
		}
		if(pm_ppbtImgData[v_ptLeftBottom.v_iYPos][v_ptLeftBottom.v_iXPos] == 0)
		{
			v_bLeftBottomIsBlack = true;
		}
		else
		{
			v_bLeftBottomIsBlack = false;
		}
	}
	/**
	 * Strict mode requires left-top to be at least as far as right-top and left-bottom,
	 * right-bottom to be at least as far as left-bottom and right-top, a black left-top and a
	 * non-black right-bottom. Lenient mode rejects only when all four strict distance relations
	 * fail together. The colour flags come from GetVertex, so call it first.
	 */
	public boolean Is0Angle(boolean pm_bIsStrict)
	{
		if(pm_bIsStrict)
		{
			if(v_iLeftTopDistance < v_iRightTopDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance < v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance < v_iRightTopDistance)
			{
				return false;
			}
			if(v_iLeftTopDistance < v_iLeftBottomDistance)
			{
				return false;
			}
			if(!v_bLeftTopIsBlack)
			{
				return false;
			}
			if(v_bRightBottomIsBlack)
			{
				return false;
			}
		}
		else
		{
			if(v_iLeftTopDistance < v_iRightTopDistance && 
			   v_iRightBottomDistance < v_iLeftBottomDistance && 
			   v_iRightBottomDistance < v_iRightTopDistance && 
			   v_iLeftTopDistance < v_iLeftBottomDistance)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Mirror of Is0Angle for distances: the strict form needs each listed distance to be no
	 * greater than its partner, plus a non-black right-top and a black left-bottom. Lenient mode
	 * rejects only when all four comparisons are strictly greater.
	 */
	public boolean Is90Angle(boolean pm_bIsStrict)
	{
		if(pm_bIsStrict)
		{
			if(v_iLeftTopDistance > v_iRightTopDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance > v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance > v_iRightTopDistance)
			{
				return false;
			}
			if(v_iLeftTopDistance > v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_bRightTopIsBlack)
			{
				return false;
			}
			if(!v_bLeftBottomIsBlack)
			{
				return false;
			}
		}
		else
		{
			if(v_iLeftTopDistance > v_iRightTopDistance && 
			   v_iRightBottomDistance > v_iLeftBottomDistance && 
			   v_iRightBottomDistance > v_iRightTopDistance && 
			   v_iLeftTopDistance > v_iLeftBottomDistance)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * The distance tests match Is0Angle exactly, including the lenient branch, so only the strict
	 * colour rule separates them: here left-top must be non-black and right-bottom black.
	 */
	public boolean Is180Angle(boolean pm_bIsStrict)
	{
		if(pm_bIsStrict)
		{
			if(v_iLeftTopDistance < v_iRightTopDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance < v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance < v_iRightTopDistance)
			{
				return false;
			}
			if(v_iLeftTopDistance < v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_bLeftTopIsBlack)
			{
				return false;
			}
			if(!v_bRightBottomIsBlack)
			{
				return false;
			}
		}
		else
		{
			if(v_iLeftTopDistance < v_iRightTopDistance && 
			   v_iRightBottomDistance < v_iLeftBottomDistance && 
			   v_iRightBottomDistance < v_iRightTopDistance && 
			   v_iLeftTopDistance < v_iLeftBottomDistance)
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * The distance tests match Is90Angle, lenient branch included; in strict mode the colours are
	 * reversed: right-top must be black and left-bottom non-black.
	 */
	public boolean Is270Angle(boolean pm_bIsStrict)
	{
		if(pm_bIsStrict)
		{
			if(v_iLeftTopDistance > v_iRightTopDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance > v_iLeftBottomDistance)
			{
				return false;
			}
			if(v_iRightBottomDistance > v_iRightTopDistance)
			{
				return false;
			}
			if(v_iLeftTopDistance > v_iLeftBottomDistance)
			{
				return false;
			}
			if(!v_bRightTopIsBlack)
			{
				return false;
			}
			if(v_bLeftBottomIsBlack)
			{
				return false;
			}
		}
		else
		{
			if(v_iLeftTopDistance > v_iRightTopDistance && 
			   v_iRightBottomDistance > v_iLeftBottomDistance && 
			   v_iRightBottomDistance > v_iRightTopDistance && 
			   v_iLeftTopDistance > v_iLeftBottomDistance)
			{
				return false;
			}
		}
		return true;
	}

    /**
     * Returns true only when all four intersections exist and the refined area passes
     * CanDeleteMarginArea. Because && short-circuits, a failed intersection leaves the later
     * corner points untouched. All four lines must be set, or the first call throws.
     */
    public boolean GetVertex(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		if(UCProcessImg.GetCheckCrossPoint(v_pucLeftLine.GetStartPoint(), v_pucLeftLine.GetEndPoint(), v_pucTopLine.GetStartPoint(), v_pucTopLine.GetEndPoint(), v_ptLeftTop) &&
		   UCProcessImg.GetCheckCrossPoint(v_pucLeftLine.GetStartPoint(), v_pucLeftLine.GetEndPoint(), v_pucBottomLine.GetStartPoint(), v_pucBottomLine.GetEndPoint(), v_ptLeftBottom) &&
		   UCProcessImg.GetCheckCrossPoint(v_pucRightLine.GetStartPoint(), v_pucRightLine.GetEndPoint(), v_pucTopLine.GetStartPoint(), v_pucTopLine.GetEndPoint(), v_ptRightTop)&&
		   UCProcessImg.GetCheckCrossPoint(v_pucRightLine.GetStartPoint(), v_pucRightLine.GetEndPoint(), v_pucBottomLine.GetStartPoint(), v_pucBottomLine.GetEndPoint(), v_ptRightBottom))
		{
			v_pucLeftLine.GetAvgKVal();
			v_pucRightLine.GetAvgKVal();
			v_pucTopLine.GetAvgKVal();
			v_pucBottomLine.GetAvgKVal();
            // The trims start from the corners the intersections just wrote, so they must run
            // after the cross-point calls and before the version and bounds checks.
            TrimLeftTopPoint(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
            TrimRightTopPoint(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
            TrimLeftBottomPoint(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
            TrimRightBottomPoint(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
		else
		{
			return false;
		}
		// Resetting the cache is needed because GetPossibleVersion recomputes only when the cached
		// value is zero or below; this makes it use the trimmed corners.
		v_iPossibleVersion = -1;
		GetPossibleVersion();
		// A corner left outside the image has no colour to read, so the area fails here.
		if(CanDeleteMarginArea(pm_iImgWidth, pm_iImgHeight))
			return false;
    	GetVertexPointClr(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		return true;
	}
	/**
	 * Starts the setter chain; SetTopLine does nothing until this holds a line.
	 */
	public void SetLeftLine(UCVLine pm_pucLeftLine) {
		v_pucLeftLine = pm_pucLeftLine;
	}
	/**
	 * Picks, from the array, the vertical line nearest the current top line and records the
	 * array's reported distance as the right-top distance. It fails when no top line is set or no
	 * candidate is found, and the previous right line is overwritten even on failure.
	 */
	public boolean SetRightLine(UCVLineArray pm_pucRightLineArray) 
	{
		if(v_pucTopLine != null)
		{
			v_pucRightLine = pm_pucRightLineArray.GetNearestRightVLine(v_pucTopLine);
			if(v_pucRightLine != null) 
			{
				v_iRightTopDistance = pm_pucRightLineArray.v_iDistance;
				return true;
			}
		}
		return false;
	}
	/**
	 * Requires the left line; takes the horizontal line nearest it and stores the array's
	 * v_iDistance as the left-top distance. A failed lookup still sets the top line to null.
	 */
	public boolean SetTopLine(UCHLineArray pm_pucTopLineArray) {
		if(v_pucLeftLine != null)
		{
			v_pucTopLine = pm_pucTopLineArray.GetNearestTopHLine(v_pucLeftLine);
			if(v_pucTopLine != null) 
			{
				v_iLeftTopDistance = pm_pucTopLineArray.v_iDistance;
				return true;
			}
		}
		return false;
	}

    /**
     * Requires the right line; the right-bottom distance comes from the array, but the left-bottom
     * distance is computed here as the squared gap from the left line's end to the bottom line's
     * start, with no square root. Example: a gap of dx 3 and dy 4 stores 25.
     */
    public boolean SetBottomLine(UCHLineArray pm_pucBottomLineArray) {
		if(v_pucRightLine != null)
		{
			v_pucBottomLine = pm_pucBottomLineArray.GetNearestBottomHLine(v_pucRightLine);
			if(v_pucBottomLine != null) 
			{
				v_iRightBottomDistance = pm_pucBottomLineArray.v_iDistance;
				UCPoint lv_pptLeftEnd = v_pucLeftLine.GetEndPoint();
				UCPoint lv_pptBottomStart = v_pucBottomLine.GetStartPoint();
				int lv_iXSub = lv_pptLeftEnd.v_iXPos - lv_pptBottomStart.v_iXPos;
				int lv_iYSub = lv_pptLeftEnd.v_iYPos - lv_pptBottomStart.v_iYPos;
				v_iLeftBottomDistance = lv_iXSub * lv_iXSub + lv_iYSub * lv_iYSub;
				return true;
			}
		}
		return false;
	}
	/**
	 * Passes the image to each line that is set; missing lines are skipped rather than treated as
	 * an error.
	 */
	public void SetImgByMarginLine(byte[][]pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight) 
	{
		if(v_pucLeftLine != null)
		{
			v_pucLeftLine.SetImg(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
		if(v_pucTopLine != null)
		{
			v_pucTopLine.SetImg(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
		if(v_pucRightLine != null)
		{
			v_pucRightLine.SetImg(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
		if(v_pucBottomLine != null)
		{
			v_pucBottomLine.SetImg(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
	}
	/**
	 * The area is rejected when any line is missing, when the bottom line's start lies at a
	 * smaller Y than the top line, when the right line's start lies left of the left line, or when
	 * any corner falls outside the width-by-height bounds.
	 */
	public boolean CanDeleteMarginArea(int pm_iImgWidth, int pm_iImgHeight) 
	{
		if(v_pucTopLine == null || v_pucBottomLine == null || v_pucLeftLine == null || v_pucRightLine == null)
		{
			return true;
		}
		if(GetDistancePointToHLine(v_pucTopLine.GetStartPoint(), v_pucTopLine.GetEndPoint(), v_pucBottomLine.GetStartPoint()) < 0)
		{
			return true;
		}
		if(GetDistancePointToVLine(v_pucLeftLine.GetStartPoint(), v_pucLeftLine.GetEndPoint(), v_pucRightLine.GetStartPoint()) < 0)
		{
			return true;
		}
		if(v_ptLeftTop.v_iXPos < 0 || v_ptLeftTop.v_iXPos >= pm_iImgWidth || v_ptLeftTop.v_iYPos < 0 || v_ptLeftTop.v_iYPos >= pm_iImgHeight)
		{
			return true;
		}
		if(v_ptRightTop.v_iXPos < 0 || v_ptRightTop.v_iXPos >= pm_iImgWidth || v_ptRightTop.v_iYPos < 0 || v_ptRightTop.v_iYPos >= pm_iImgHeight)
		{
			return true;
		}
		if(v_ptLeftBottom.v_iXPos < 0 || v_ptLeftBottom.v_iXPos >= pm_iImgWidth || v_ptLeftBottom.v_iYPos < 0 || v_ptLeftBottom.v_iYPos >= pm_iImgHeight)
		{
			return true;
		}
		if(v_ptRightBottom.v_iXPos < 0 || v_ptRightBottom.v_iXPos >= pm_iImgWidth || v_ptRightBottom.v_iYPos < 0 || v_ptRightBottom.v_iYPos >= pm_iImgHeight)
		{
			return true;
		}
		return false;
	}
	/**
	 * Each getter returns the stored point itself, so a caller that changes it also changes this
	 * area's corner.
	 */
	public UCPoint GetLeftTopCrossPoint() {
		return v_ptLeftTop;
	}
	public UCPoint GetRightTopCrossPoint() {
		return v_ptRightTop;
	}
	public UCPoint GetLeftBottomCrossPoint() {
		return v_ptLeftBottom;
	}
	public UCPoint GetRightBottomCrossPoint() {
		return v_ptRightBottom;
	}

    /**
     * Estimates a version from each side: the side length divided by one twenty-third of a "margin
     * length", minus 26, divided by 8, plus 1.5, then truncated. Example: a side of 300 and a
     * margin length of 115 give 300/5 = 60, then (60-26)/8 = 4.25, plus 1.5 is 5.75, which
     * truncates to 5. The second-smallest of the four estimates is kept.
     */
    public int GetPossibleVersion() 
	{
		if(v_iPossibleVersion <= 0)
		{
		    int []lv_iaVersion = new int[4];
			double lv_dbLeftLength = GetDistance(v_ptLeftTop, v_ptLeftBottom);
			double lv_dbLeftMarginLength;
			// The margin length is measured from whichever end of the line lies nearer its own
			// corner to the opposite corner. A zero margin divides to infinity, and the int cast
			// then turns it into Integer.MAX_VALUE.
			if(GetDistance(v_pucLeftLine.GetStartPoint(), v_ptLeftTop) > GetDistance(v_pucLeftLine.GetEndPoint(), v_ptLeftBottom))
			{
				lv_dbLeftMarginLength = GetDistance(v_pucLeftLine.GetStartPoint(), v_ptLeftBottom);
			}
			else
			{
				lv_dbLeftMarginLength = GetDistance(v_pucLeftLine.GetEndPoint(), v_ptLeftTop);
			}
			lv_dbLeftMarginLength /= 23 * 1;
			lv_iaVersion[0] = (int)(((lv_dbLeftLength / lv_dbLeftMarginLength - 9 * 2 - 8) / 8) + 1.5);
			
			double lv_dbTopLength = GetDistance(v_ptLeftTop, v_ptRightTop);
			double lv_dbTopMarginLength;
			if(GetDistance(v_pucTopLine.GetStartPoint(), v_ptLeftTop) > GetDistance(v_pucTopLine.GetEndPoint(), v_ptRightTop))
			{
				lv_dbTopMarginLength = GetDistance(v_pucTopLine.GetStartPoint(), v_ptRightTop);
			}
			else
			{
				lv_dbTopMarginLength = GetDistance(v_pucTopLine.GetEndPoint(), v_ptLeftTop);
			}
			lv_dbTopMarginLength /= 23 * 1;
			lv_iaVersion[1] = (int)(((lv_dbTopLength  / lv_dbTopMarginLength  - 9 * 2 - 8) / 8) + 1.5);
			
			double lv_dbRightLength = GetDistance(v_ptRightTop, v_ptRightBottom);
			double lv_dbRightMarginLength;
			if(GetDistance(v_pucRightLine.GetStartPoint(), v_ptRightTop) > GetDistance(v_pucRightLine.GetEndPoint(), v_ptRightBottom))
			{
				lv_dbRightMarginLength = GetDistance(v_pucRightLine.GetStartPoint(), v_ptRightBottom);
			}
			else
			{
				lv_dbRightMarginLength = GetDistance(v_pucRightLine.GetEndPoint(), v_ptRightTop);
			}
			lv_dbRightMarginLength /= 23 * 1;
			lv_iaVersion[2] = (int)(((lv_dbRightLength  / lv_dbRightMarginLength  - 9 * 2 - 8) / 8) + 1.5);
			
			double lv_dbBottomLength = GetDistance(v_ptLeftBottom, v_ptRightBottom);
			double lv_dbBottomMarginLength;
			if(GetDistance(v_pucBottomLine.GetStartPoint(), v_ptLeftBottom) > GetDistance(v_pucBottomLine.GetEndPoint(), v_ptRightBottom))
			{
				lv_dbBottomMarginLength = GetDistance(v_pucBottomLine.GetStartPoint(), v_ptRightBottom);
			}
			else
			{
				lv_dbBottomMarginLength = GetDistance(v_pucBottomLine.GetEndPoint(), v_ptLeftBottom);
			}
			lv_dbBottomMarginLength /= 23 * 1;
			lv_iaVersion[3] = (int)(((lv_dbBottomLength  / lv_dbBottomMarginLength  - 9 * 2 - 8) / 8) + 1.5);
			
		    // Taking rank 1 of the four sorted estimates means one unusually low side cannot drag
		    // the result down.
		    v_iPossibleVersion = GetSortedVersion(lv_iaVersion, 4, 1);
		}
	    return v_iPossibleVersion;
	}
	/**
	 * Returns the axis-aligned bounding box of the four corners, seeded with left-top and widened
	 * by each other corner. Example: corners (10,12), (50,8), (52,48) and (9,50) give left 9, top
	 * 8, right 52 and bottom 50.
	 */
	public CRect getMarginArea()
	{
		int lv_iLeft   = v_ptLeftTop.v_iXPos;
		int lv_iTop    = v_ptLeftTop.v_iYPos;
		int lv_iRight  = v_ptLeftTop.v_iXPos;
		int lv_iBottom = v_ptLeftTop.v_iYPos;

        if(v_ptRightTop.v_iXPos < lv_iLeft)
        {
        	lv_iLeft = v_ptRightTop.v_iXPos;
        }
        if(v_ptRightTop.v_iXPos > lv_iRight)
        {
        	lv_iRight = v_ptRightTop.v_iXPos;
        }
        if(v_ptRightTop.v_iYPos < lv_iTop)
        {
        	lv_iTop = v_ptRightTop.v_iYPos;
        }
        if(v_ptRightTop.v_iYPos > lv_iBottom)
        {
        	lv_iBottom = v_ptRightTop.v_iYPos;
        }

        if(v_ptRightBottom.v_iXPos < lv_iLeft)
        {
        	lv_iLeft = v_ptRightBottom.v_iXPos;
        }
        if(v_ptRightBottom.v_iXPos > lv_iRight)
        {
        	lv_iRight = v_ptRightBottom.v_iXPos;
        }
        if(v_ptRightBottom.v_iYPos < lv_iTop)
        {
        	lv_iTop = v_ptRightBottom.v_iYPos;
        }
        if(v_ptRightBottom.v_iYPos > lv_iBottom)
        {
        	lv_iBottom = v_ptRightBottom.v_iYPos;
        }

        if(v_ptLeftBottom.v_iXPos < lv_iLeft)
        {
        	lv_iLeft = v_ptLeftBottom.v_iXPos;
        }
        if(v_ptLeftBottom.v_iXPos > lv_iRight)
        {
        	lv_iRight = v_ptLeftBottom.v_iXPos;
        }
        if(v_ptLeftBottom.v_iYPos < lv_iTop)
        {
        	lv_iTop = v_ptLeftBottom.v_iYPos;
        }
        if(v_ptLeftBottom.v_iYPos > lv_iBottom)
        {
        	lv_iBottom = v_ptLeftBottom.v_iYPos;
        }
        
        
        return (new CRect(lv_iLeft, lv_iTop, lv_iRight, lv_iBottom));
	}
}
