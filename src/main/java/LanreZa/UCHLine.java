/*
 * Holds a chain of points for a roughly horizontal line, plus an open flag. AddPoint grows the
 * chain only rightward and only by adjacent steps, while AddStartPoint, AddEndPoint and CombHLine
 * extend it without those checks. SplitHLine cuts the chain at a bend. GetAvgKVal writes its
 * average slope into the end point, and CanDeleteTTB and CanDeleteBTT use that end point's slope
 * to probe parallel strips, so their result depends on whether GetAvgKVal has run.
 */
package LanreZa;

import java.util.ArrayList;

public class UCHLine {

	/**
	 * AddPoint clears this on a gap in x, and only Init sets it again.
	 */
	private boolean v_bCanAddNewPoint = true;
	private ArrayList<UCPoint>  v_alPointLst = new ArrayList<UCPoint>();
	/**
	 * Accepts a point only when it is one column right of the last point and at most one row away:
	 * after (10,5), (11,6) is accepted and (11,7) is refused. A jump of two or more columns is
	 * refused and also closes the line. A point in the same or an earlier column is only refused.
	 */
	boolean AddPoint(UCPoint pm_pptPos)
	{
		boolean lv_bResult = true;
		if (v_bCanAddNewPoint)
		{
			if (v_alPointLst.size() <= 0)
			{
				v_alPointLst.add(pm_pptPos);
			}
			else
			{
				UCPoint lv_pptBuf = v_alPointLst.get(v_alPointLst.size()-1);
				int lv_iSubVal = pm_pptPos.v_iXPos - lv_pptBuf.v_iXPos;
				if (lv_iSubVal == 1)
				{
					lv_iSubVal = pm_pptPos.v_iYPos - lv_pptBuf.v_iYPos;
					if (lv_iSubVal < 0)
					{
						lv_iSubVal = -lv_iSubVal;
					}
					if (lv_iSubVal < 2)
					{
						v_alPointLst.add(pm_pptPos);
					}
					else
					{
						lv_bResult = false;
					}
				}
				else
				{
					if (lv_iSubVal > 1)
					{
						v_bCanAddNewPoint = false;
					}
					lv_bResult = false;
				}
			}
		}
		else
		{
			lv_bResult = false;
		}
		return lv_bResult;
	}
	
	void Init()
	{
		v_alPointLst.clear();
		v_bCanAddNewPoint = true;
	}
	
	int GetPointCount()
	{
		return v_alPointLst.size();
	}
	
	// Drops the first two points, then moves the points from the first slope deviation onward into the output line
	boolean SplitHLine(UCHLine pm_pucOutputHLine)
	{
		boolean lv_bResult = true;
		double lv_dbKVal = 0;
		int lv_iIndex = 0,lv_iSubIndex = 0;
		// The first two points are removed unchecked, so the list needs at least two points, or
		// ArrayList.remove throws.
		v_alPointLst.remove(0);
		v_alPointLst.remove(0);
		int lv_iCount = v_alPointLst.size();
		if (lv_iCount > 2)
		{
			int lv_iDefCount = 0,lv_iSubVal = 0,lv_iYBase = 0;
			UCPoint lv_pptBase = v_alPointLst.get(0);
			lv_iYBase = lv_pptBase.v_iYPos;
			for (lv_iIndex = 1;lv_iIndex < lv_iCount;lv_iIndex++)
			{
				UCPoint lv_pptBase1 = v_alPointLst.get(lv_iIndex);
				// Each slope is measured from the new first point and overwrites that point's
				// v_dbKVal, so every earlier point already holds its own slope when checked.
				lv_dbKVal=(lv_pptBase1.v_iYPos - lv_iYBase) / (double)(lv_iIndex);
				lv_pptBase1.v_dbKVal = lv_dbKVal;
				lv_iDefCount = 0;
				for (lv_iSubIndex = 1;lv_iSubIndex < lv_iIndex;lv_iSubIndex++)
				{
					double lv_dbSubKVal = v_alPointLst.get(lv_iSubIndex).v_dbKVal;
					// (k - k_j) * j is how far point j lies from the straight line from the first
					// point to point i. With y 10, 10, 10, 14, k is 4/3 and point 2 gives
					// (int)(2.67 + 0.5) = 3, so the scan stops at index 3. Truncation toward zero
					// counts positive deviations from 1.5 but negative ones only from -2.5.
					lv_iSubVal = (int)((lv_dbKVal - lv_dbSubKVal) * lv_iSubIndex + 0.5);
					if (lv_iSubVal < 0)
					{
						lv_iSubVal = -lv_iSubVal;
					}
					if (lv_iSubVal > 1)
					{
						lv_iDefCount++;
					}
				}
				if (lv_iDefCount > 0)
				{
					break;
				}
			}
			if (lv_iIndex < lv_iCount)
			{
				// The point before the one showing the bend moves as well; in the example, points
				// 2 onward leave and points 0 and 1 stay.
				lv_iIndex--;
				while (lv_iIndex < lv_iCount)
				{
					UCPoint lv_pptPos = v_alPointLst.get(lv_iIndex);
					// Points the output's AddPoint refuses are still removed here.
					pm_pucOutputHLine.AddPoint(lv_pptPos);
					v_alPointLst.remove(lv_iIndex);
					lv_iCount--;
				}
			}
			else
			{
				// No bend was found, so nothing moves, but the first two points stay removed.
				lv_bResult = false;
			}
		}
		else
		{
			lv_bResult = false;
		}
		return lv_bResult;
	}
	
	/**
	 * Writes 0 at each point's pixel, indexed [y][x], skipping null points and any point outside
	 * the image.
	 */
	void SetImg(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight)
	{
		int lv_iIndex = 0;
		int lv_iCount = v_alPointLst.size();
		for (lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++)
		{
			UCPoint lv_pucPoint = v_alPointLst.get(lv_iIndex);
			if (lv_pucPoint != null)
			{
				int lv_iXPos = lv_pucPoint.v_iXPos;
				int lv_iYPos = lv_pucPoint.v_iYPos;
				if ((lv_iXPos >= 0)
					&&(lv_iXPos < pm_iImgWidth)
					&&(lv_iYPos >= 0)
					&&(lv_iYPos < pm_iImgHeight))
				{
					pm_ppbtImgData[lv_iYPos][lv_iXPos] = 0;
				}
			}
		}
	}
	
	UCPoint GetPointByXPos(int pm_iXPos)
	{
		int lv_iIndex = 0;
		UCPoint lv_pptFound = null;
		int lv_iCount = v_alPointLst.size();
		for (lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++)
		{
			if (v_alPointLst.get(lv_iIndex).v_iXPos == pm_iXPos)
			{
				lv_pptFound = v_alPointLst.get(lv_iIndex);
				break;
			}
		}
		return lv_pptFound;
	}
	
	/**
	 * Returns the stored object, so changes to it change this line; an empty list throws.
	 */
	UCPoint GetStartPoint()
	{
		return v_alPointLst.get(0);
	}
	
	UCPoint GetEndPoint()
	{
		return v_alPointLst.get(v_alPointLst.size()-1);
	}
	
	/**
	 * Averages v_dbKVal from index 10 onward and stores the result in the last point. With 13
	 * points whose last three slopes are 0.2, 0.3 and 0.4, it gives 0.3. With ten or fewer points
	 * it returns 0 and changes nothing.
	 */
	double GetAvgKVal()
	{
		double lv_dbResult = 0,lv_dbAvgKVal = 0;
		int lv_iIndex = 0;
		int lv_iCount = v_alPointLst.size();
		if (lv_iCount > 10)
		{
			lv_dbResult = 0;
			for (lv_iIndex = 10;lv_iIndex < lv_iCount;lv_iIndex++)
			{
				lv_dbResult += v_alPointLst.get(lv_iIndex).v_dbKVal;
			}
			lv_dbAvgKVal = lv_dbResult / (lv_iCount - 10);
			v_alPointLst.get(lv_iCount-1).v_dbKVal = lv_dbAvgKVal;
			lv_dbResult = lv_dbAvgKVal;
		}
		return lv_dbResult;
	}

	/**
	 * Both insertion methods skip AddPoint's checks and ignore the open flag.
	 */
	void AddStartPoint(UCPoint pm_pptPos)
	{
		v_alPointLst.add(0, pm_pptPos);
	}
	
	void AddEndPoint(UCPoint pm_pptPos)
	{
		v_alPointLst.add(pm_pptPos);
	}
	
	/**
	 * Copies, as new UCPoint objects, the other line's points that continue this one without a
	 * gap: prepending while x is one below the first point, then appending while x is one above
	 * the last. With this line at x 10..20 and the other at 5..9 and 21..25, all ten points join.
	 * If the other line lacks x 8, only 9 is prepended.
	 */
	void CombHLine(UCHLine pm_pucHLine)
	{
		UCPoint lv_pucPoint,lv_pucPointBuf;
		int lv_iCurPointCount,lv_iCombPointCount,lv_iBaseXPos,lv_iCombIndex;
		ArrayList<UCPoint> lv_alPointLst = pm_pucHLine.v_alPointLst;
		lv_iCurPointCount = v_alPointLst.size();
		lv_iCombPointCount = lv_alPointLst.size();
		if ((lv_iCurPointCount > 0)&&(lv_iCombPointCount > 0))
		{
			lv_iBaseXPos = v_alPointLst.get(0).v_iXPos;
			
			for (lv_iCombIndex = lv_iCombPointCount-1;lv_iCombIndex >= 0;lv_iCombIndex--)
			{
				lv_pucPoint = lv_alPointLst.get(lv_iCombIndex);
				if ((lv_iBaseXPos - lv_pucPoint.v_iXPos) == 1)
				{
					lv_iBaseXPos--;
					lv_pucPointBuf = new UCPoint();
					lv_pucPointBuf.Clone(lv_pucPoint);
					v_alPointLst.add(0,lv_pucPointBuf);
				}
			}
			lv_iBaseXPos=v_alPointLst.get(v_alPointLst.size()-1).v_iXPos;
			for (lv_iCombIndex = 0;lv_iCombIndex < lv_iCombPointCount;lv_iCombIndex++)
			{
				lv_pucPoint = lv_alPointLst.get(lv_iCombIndex);
				if ((lv_pucPoint.v_iXPos - lv_iBaseXPos) == 1)
				{
					lv_iBaseXPos++;
					lv_pucPointBuf = new UCPoint();
					lv_pucPointBuf.Clone(lv_pucPoint);
					v_alPointLst.add(lv_pucPointBuf);
				}
			}
		}
		
	}
	
	/**
	 * Probes strips at offsets 0 to 19 using the end point's slope, reading the line's length of
	 * pixels from the start point's x. Any unreadable strip stops the probe, as does one whose
	 * count is 0 or whose length divided by count exceeds 10: length 100 continues with a count of
	 * 10 and stops with 9. The method returns false only when all 20 strips pass.
	 */
	boolean CanDeleteTTB(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight)
	{
		boolean lv_bResult = true;
		
		UCPoint lv_pptStart= null,lv_pptEnd = null;
		UCPoint lv_ptStart;
		int lv_iIndex = 0,lv_iLength = 0,lv_iPointCount = 0;
		byte[] lv_pbtLineImg;
		lv_pptStart = v_alPointLst.get(0);
		lv_pptEnd = v_alPointLst.get(v_alPointLst.size() - 1);
		if ((lv_pptStart != null) && (lv_pptEnd != null))
		{
			lv_ptStart = new UCPoint();
			lv_iLength = lv_pptEnd.v_iXPos - lv_pptStart.v_iXPos;
			if (lv_iLength > 0)
			{
				lv_pbtLineImg = new byte[lv_iLength];
				for (lv_iIndex = 0;lv_iIndex < 20;lv_iIndex++)
				{
					lv_ptStart.Clone(lv_pptStart);
					UCProcessImg.YOffsetPoint(lv_ptStart, lv_iIndex, lv_pptEnd.v_dbKVal);
					// A slope under 0.05 in magnitude moves each probe one further step in y.
					if(Math.abs(lv_pptEnd.v_dbKVal) < 0.05){
						lv_ptStart.v_iYPos++;
					}
					if (UCProcessImg.GetHLineDataLeftToRight(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptStart, lv_pptEnd.v_dbKVal, lv_iLength, lv_pbtLineImg))
					{
						lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtLineImg, lv_iLength);
						if ((lv_iPointCount == 0)
							|| ((lv_iLength / lv_iPointCount) > 10))
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
				if (lv_iIndex >= 20)
				{
					lv_bResult = false;
				}
			}
		}
		return lv_bResult;
	}
	
	/**
	 * Same probe as CanDeleteTTB, but with offsets 0 to -19 and without the extra step for flat
	 * slopes.
	 */
	boolean CanDeleteBTT(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight)
	{
		boolean lv_bResult = true;
		
		UCPoint lv_pptStart= null,lv_pptEnd = null;
		UCPoint lv_ptStart;
		int lv_iIndex = 0,lv_iLength = 0,lv_iPointCount = 0;
		byte[] lv_pbtLineImg;
		lv_pptStart = v_alPointLst.get(0);
		lv_pptEnd = v_alPointLst.get(v_alPointLst.size() - 1);
		if ((lv_pptStart != null) && (lv_pptEnd != null))
		{
			lv_ptStart = new UCPoint();
			lv_iLength = lv_pptEnd.v_iXPos - lv_pptStart.v_iXPos;
			if (lv_iLength > 0)
			{
				lv_pbtLineImg = new byte[lv_iLength];
				for (lv_iIndex = 0;lv_iIndex < 20;lv_iIndex++)
				{
					lv_ptStart.Clone(lv_pptStart);
					UCProcessImg.YOffsetPoint(lv_ptStart, -lv_iIndex, lv_pptEnd.v_dbKVal);

					if (UCProcessImg.GetHLineDataLeftToRight(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight, lv_ptStart, lv_pptEnd.v_dbKVal, lv_iLength, lv_pbtLineImg))
					{
						lv_iPointCount = UCProcessImg.GetPointCount(lv_pbtLineImg, lv_iLength);
						if ((lv_iPointCount == 0)
							|| ((lv_iLength / lv_iPointCount) > 10))
						{
							break;
						}
					}
					else
					{
						break;
					}
				}
				if (lv_iIndex >= 20)
				{
					lv_bResult = false;
				}
			}
		}
		return lv_bResult;
	}

}
