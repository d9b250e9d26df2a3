/*
 * Builds a list of line candidates from a binary image, refines them and answers geometric queries
 * about them. Each pass entry point rebuilds the list from scratch. Pixels equal to 0 are grouped
 * into UCVLine objects and short lines are dropped. The remaining lines are split, grown along the
 * grayscale image and merged when they overlap, and a final filter deletes lines the line itself
 * rejects. After a pass, callers read lines by index or ask for the nearest line on either side of
 * a UCHLine. Each nearest-line query also leaves its squared distance in v_iDistance, so that
 * field only reflects the most recent query.
 */
package LanreZa;

import java.util.ArrayList;

public class UCVLineArray 
{
	private ArrayList<UCVLine> v_ucVLineArray;
	/**
	 * Squared distance found by the last GetNearestLeftVLine or GetNearestRightVLine call; it
	 * stays 0x0FFFFFFF when no candidate matched.
	 */
	public int v_iDistance;
	
	public UCVLineArray()
	{
		v_ucVLineArray = new ArrayList<UCVLine>();
		v_iDistance = 0x0FFFFFFF;
	}
	
	/**
	 * Returns the signed horizontal offset of pm_ptPos from the line through pm_ptLineStart. The
	 * line's slope (x change per y step) is read from pm_ptLineEnd.v_dbKVal, so the end point's
	 * coordinates are unused. A positive result means the point lies to the right. Example: start
	 * x=10 y=0, end k=0.5, pos x=20 y=8 gives floor(8*0.5+0.5)=4, expected x=14, result 6.
	 */
	private int GetDistancePointToLine(UCPoint pm_ptLineStart,UCPoint pm_ptLineEnd,UCPoint pm_ptPos)
	{
		int lv_iYSubVal,lv_iXPos,lv_iXSubVal;
		lv_iYSubVal = pm_ptPos.v_iYPos - pm_ptLineStart.v_iYPos;
		lv_iXPos = (int)Math.floor(lv_iYSubVal*pm_ptLineEnd.v_dbKVal + 0.5) + pm_ptLineStart.v_iXPos;
		lv_iXSubVal = pm_ptPos.v_iXPos - lv_iXPos;
		return lv_iXSubVal;
	}
	
	private boolean CanCombLine(UCVLine pm_pucFirstLine,UCVLine pm_pucSecondLine)
	{
		UCPoint lv_ptFStart,lv_ptFEnd,lv_ptSStart,lv_ptSEnd;
		lv_ptFStart = pm_pucFirstLine.GetStartPoint();
		lv_ptFEnd = pm_pucFirstLine.GetEndPoint();
		lv_ptSStart = pm_pucSecondLine.GetStartPoint();
		lv_ptSEnd = pm_pucSecondLine.GetEndPoint();
		// The two lines must share some y range; otherwise they are never merged.
		if(lv_ptFEnd.v_iYPos >= lv_ptSStart.v_iYPos && lv_ptFStart.v_iYPos <= lv_ptSEnd.v_iYPos)
		{
			// Whichever start lies lower (larger y) is tested against the other line, so only
			// points inside the shared y range are checked.
			if(lv_ptSStart.v_iYPos > lv_ptFStart.v_iYPos)
			{
				if(Math.abs(GetDistancePointToLine(lv_ptFStart,lv_ptFEnd,lv_ptSStart)) > 3)
					return false;
			}
			else
			{
				if(Math.abs(GetDistancePointToLine(lv_ptSStart,lv_ptSEnd,lv_ptFStart)) > 3)
					return false;
			}
			// Likewise the earlier of the two ends is tested against the other line. Any offset
			// above 3 pixels rejects the merge.
			if(lv_ptSEnd.v_iYPos > lv_ptFEnd.v_iYPos)
			{
				if(Math.abs(GetDistancePointToLine(lv_ptSStart,lv_ptSEnd,lv_ptFEnd)) > 3)
					return false;
			}
			else
			{
				if(Math.abs(GetDistancePointToLine(lv_ptFStart,lv_ptFEnd,lv_ptSEnd)) > 3)
					return false;
			}
		}
		else
			return false;
		return true;
	}
	
	private void SetVLineByMarginedBinaryImg(byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight) 
	{
		int lv_iCount,lv_iIndex,lv_iYPos,lv_iXPos;
		UCPoint lv_ptPos;
		UCVLine lv_pucVLine;
		lv_iCount = 0;
		// Clears the list first, so each pass discards lines from any earlier pass.
		v_ucVLineArray.clear();
		for (lv_iYPos = 0; lv_iYPos < pm_iImgHeight; ++lv_iYPos) 
		{
			for (lv_iXPos = 0; lv_iXPos < pm_iImgWidth; ++lv_iXPos) 
			{
				if (pm_ppbtImgData[lv_iYPos][lv_iXPos] == 0) 
				{
					lv_ptPos = new UCPoint();
					lv_ptPos.v_iYPos = lv_iYPos;
					lv_ptPos.v_iXPos = lv_iXPos;
					lv_ptPos.v_dbKVal = 0;
					// Offers the point to the lines in order and stops at the first line that
					// accepts it. lv_iIndex reaching lv_iCount means none accepted.
					for (lv_iIndex = 0; lv_iIndex < lv_iCount && !v_ucVLineArray.get(lv_iIndex).AddPoint(lv_ptPos); ++lv_iIndex);
					if (lv_iIndex >= lv_iCount) 
					{
						lv_pucVLine = new UCVLine();
						// A new line is kept only if it accepts its first point.
						if (lv_pucVLine.AddPoint(lv_ptPos)) 
						{
							v_ucVLineArray.add(lv_pucVLine);
							++lv_iCount;
						}
					}
				}
			}
		}
	}
	
	private void TrimByPointCount(int pm_iPointCount)
	{
		int i, lv_iCount;
		UCVLine lv_pucVLine;
		lv_iCount = v_ucVLineArray.size();
		for (i = 0; i < lv_iCount; ++i) 
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			if (lv_pucVLine.GetPointCount() < pm_iPointCount) 
			{
				// Stepping i and the count back keeps the element that shifted into slot i from
				// being skipped.
				v_ucVLineArray.remove(i);
				--i;
				--lv_iCount;
			}
		}
	}
	
	private void SplitAllVLine()
	{
		int i, lv_iCount;
		UCVLine lv_pucVLine, lv_pucNew;
		lv_iCount = v_ucVLineArray.size();
		lv_pucNew = new UCVLine();
		for (i = 0; i < lv_iCount; ++i) 
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			// SplitVLine fills lv_pucNew when it splits. The piece is appended and counted, so the
			// loop later visits it and it may split again. A fresh object is made after each use
			// so appended lines never share an instance.
			if (lv_pucVLine.SplitVLine(lv_pucNew)) 
			{
				v_ucVLineArray.add(lv_pucNew);
				lv_pucNew = new UCVLine();
				++lv_iCount;
			}
		}
	}
	
	public void SetImgByVLineLst(byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight) 
	{
		int i, lv_iCount;
		UCVLine lv_pucVLine;
		lv_iCount = v_ucVLineArray.size();
		for (i = 0; i < lv_iCount; ++i) 
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			lv_pucVLine.SetImg(pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight);
		}
	}
	
	public int GetVLineCount()
	{
		return v_ucVLineArray.size();
	}
	
	public UCVLine GetVLine(int pm_iIndex)
	{
		// An out-of-range index yields null rather than an exception.
		if(pm_iIndex < 0 || pm_iIndex >= v_ucVLineArray.size())
			return null;
		return v_ucVLineArray.get(pm_iIndex);
	}
	
	public boolean DeleteVLine(int pm_iIndex)
	{
		// ArrayList.remove(int) throws on an out-of-range index; false comes back only when the
		// stored element itself is null.
		if(v_ucVLineArray.remove(pm_iIndex) != null)
			return true;
		else
			return false;
	}
	
	public void CombVLine()
	{
		int i,j,lv_iLineCount;
		UCVLine lv_pucBVL,lv_pucCVL;
		lv_iLineCount = v_ucVLineArray.size();
		// Greedy pairwise merge: line i absorbs each later line that CanCombLine accepts. Because
		// line i grows, later lines are compared against the merged result.
		for(i = 0;i < lv_iLineCount;++i)
		{
			lv_pucBVL = v_ucVLineArray.get(i);
			for(j = i + 1;j < lv_iLineCount;++j)
			{
				lv_pucCVL = v_ucVLineArray.get(j);
				if(CanCombLine(lv_pucBVL,lv_pucCVL))
				{
					lv_pucBVL.CombVLine(lv_pucCVL);
					if(v_ucVLineArray.remove(j) != null)
					{
						--lv_iLineCount;
						// Re-checks index j, which now holds the line that followed the removed
						// one.
						--j;
					}
				}
			}
		}
	}
	
	public void ProcessByLeftToRightMarginImg(byte[][] pm_ppbtMarginImgData, byte[][] pm_ppbtGrayImgData,int pm_iImgWidth, int pm_iImgHeight)
	{
		int i,lv_iCount;
		UCVLine lv_pucVLine;
		// Point-count thresholds rise from 12 to 18 to 40 as lines are split, expanded and merged.
		// Each trim runs before the next, more costly step.
		SetVLineByMarginedBinaryImg(pm_ppbtMarginImgData, pm_iImgWidth, pm_iImgHeight);
		TrimByPointCount(12);
		SplitAllVLine();
		TrimByPointCount(18);
		lv_iCount = v_ucVLineArray.size();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			UCExpandLine.ExpandVLine_LeftToRight(pm_ppbtGrayImgData,pm_iImgWidth,pm_iImgHeight,lv_pucVLine);
		}
		CombVLine();
		TrimByPointCount(40);
		lv_iCount = v_ucVLineArray.size();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			if(lv_pucVLine.CanDeleteLTR(pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight))
			{
				v_ucVLineArray.remove(i);
				--i;
				--lv_iCount;
			}
		}
	}
	
	/**
	 * Same sequence as the left-to-right pass, but expansion and the final filter use the
	 * right-to-left variants.
	 */
	public void ProcessByRightToLeftMarginImg(byte[][] pm_ppbtMarginImgData, byte[][] pm_ppbtGrayImgData,int pm_iImgWidth, int pm_iImgHeight)
	{
		int i,lv_iCount;
		UCVLine lv_pucVLine;
		SetVLineByMarginedBinaryImg(pm_ppbtMarginImgData, pm_iImgWidth, pm_iImgHeight);
		TrimByPointCount(12);
		SplitAllVLine();
		TrimByPointCount(18);
		lv_iCount = v_ucVLineArray.size();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			UCExpandLine.ExpandVLine_RightToLeft(pm_ppbtGrayImgData,pm_iImgWidth,pm_iImgHeight,lv_pucVLine);
		}
		
		CombVLine();
		TrimByPointCount(40);
		lv_iCount = v_ucVLineArray.size();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			if(lv_pucVLine.CanDeleteRTL(pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight))
			{
				v_ucVLineArray.remove(i);
				--i;
				--lv_iCount;
			}
		}
	}
	
	public boolean HaveLeftLine(UCVLine pm_pucVLine)
	{
		int i,lv_iCount;
		UCVLine lv_pucVLine;
		UCPoint lv_ptBaseStart,lv_ptBaseEnd,lv_ptStart,lv_ptEnd;
		lv_iCount = v_ucVLineArray.size();
		lv_ptBaseStart = pm_pucVLine.GetStartPoint();
		lv_ptBaseEnd = pm_pucVLine.GetEndPoint();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			lv_ptStart = lv_pucVLine.GetStartPoint();
			lv_ptEnd = lv_pucVLine.GetEndPoint();
			// Only lines whose end-point k is within 0.3 of the base line's are compared. If the
			// base line is itself in the list, its own start has offset 0 and fails the strict
			// test.
			if(Math.abs(lv_ptEnd.v_dbKVal - lv_ptBaseEnd.v_dbKVal) < 0.3)
			{
				// Both ends of the candidate must lie strictly left of the base line.
				if(GetDistancePointToLine(lv_ptBaseStart,lv_ptBaseEnd,lv_ptStart) < 0)
				{
					if(GetDistancePointToLine(lv_ptBaseStart,lv_ptBaseEnd,lv_ptEnd) < 0)
						return true;
				}
			}
		}
		return false;
	}
	
	public boolean HaveRightLine(UCVLine pm_pucVLine)
	{
		int i,lv_iCount;
		UCVLine lv_pucVLine;
		UCPoint lv_ptBaseStart,lv_ptBaseEnd,lv_ptStart,lv_ptEnd;
		lv_iCount = v_ucVLineArray.size();
		lv_ptBaseStart = pm_pucVLine.GetStartPoint();
		lv_ptBaseEnd = pm_pucVLine.GetEndPoint();
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			lv_ptStart = lv_pucVLine.GetStartPoint();
			lv_ptEnd = lv_pucVLine.GetEndPoint();
			if(Math.abs(lv_ptEnd.v_dbKVal - lv_ptBaseEnd.v_dbKVal) < 0.3)
			{
				// Both ends of the candidate must lie strictly right of the base line.
				if(GetDistancePointToLine(lv_ptBaseStart,lv_ptBaseEnd,lv_ptStart) > 0)
				{
					if(GetDistancePointToLine(lv_ptBaseStart,lv_ptBaseEnd,lv_ptEnd) > 0)
						return true;
				}
			}
		}
		return false;
	}
	
	public UCVLine GetNearestLeftVLine(UCHLine pm_pucHLine)
	{
		UCVLine lv_pucMinDistanceVLine,lv_pucVLine;
		int i,lv_iCount;
		int lv_iBaseXPos,lv_iBaseYPos,lv_iMinDistance;
		int lv_iXSub,lv_iYSub,lv_iDistance;
		UCPoint lv_pptStartPoint,lv_pptEndPoint,lv_pptBaseStartPos,lv_pptBaseEndPos;
		double lv_dbKVal;
		
		lv_pucMinDistanceVLine = null;
		lv_iMinDistance = 0x0FFFFFFF;
		lv_iCount = v_ucVLineArray.size();
		lv_pptBaseStartPos = pm_pucHLine.GetStartPoint();
		lv_pptBaseEndPos = pm_pucHLine.GetEndPoint();
		// The candidate's end-point k is compared against the negated k of the horizontal line's
		// end point, with tolerance 0.6.
		lv_dbKVal = -lv_pptBaseEndPos.v_dbKVal;
		lv_iBaseXPos = lv_pptBaseStartPos.v_iXPos;
		lv_iBaseYPos = lv_pptBaseStartPos.v_iYPos;
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			lv_pptEndPoint = lv_pucVLine.GetEndPoint();
			if(Math.abs(lv_pptEndPoint.v_dbKVal - lv_dbKVal) < 0.6)
			{
				lv_pptStartPoint = lv_pucVLine.GetStartPoint();
				// Keeps only lines for which the horizontal line's end point lies to the right.
				// The squared distance is measured from the candidate's start to the horizontal
				// line's start, and ties keep the earlier line.
				if(GetDistancePointToLine(lv_pptStartPoint, lv_pptEndPoint, lv_pptBaseEndPos) > 0)
				{
					lv_iXSub = lv_pptStartPoint.v_iXPos - lv_iBaseXPos;
					lv_iYSub = lv_pptStartPoint.v_iYPos - lv_iBaseYPos;
					lv_iDistance = lv_iXSub * lv_iXSub + lv_iYSub * lv_iYSub;
					if(lv_iDistance < lv_iMinDistance)
					{
						lv_iMinDistance = lv_iDistance;
						lv_pucMinDistanceVLine = lv_pucVLine;
					}
				}
			}
		}
		v_iDistance = lv_iMinDistance;
		return lv_pucMinDistanceVLine;
	}
	
	public UCVLine GetNearestRightVLine(UCHLine pm_pucHLine)
	{
		UCVLine lv_pucMinDistanceVLine,lv_pucVLine;
		int i,lv_iCount;
		int lv_iBaseXPos,lv_iBaseYPos,lv_iMinDistance;
		int lv_iXSub,lv_iYSub,lv_iDistance;
		UCPoint lv_pptStartPoint,lv_pptEndPoint,lv_pptBaseStartPos,lv_pptBaseEndPos;
		double lv_dbKVal;
		
		lv_pucMinDistanceVLine = null;
		lv_iMinDistance = 0x0FFFFFFF;
		lv_iCount = v_ucVLineArray.size();
		lv_pptBaseStartPos = pm_pucHLine.GetStartPoint();
		lv_pptBaseEndPos = pm_pucHLine.GetEndPoint();
		lv_dbKVal = -lv_pptBaseEndPos.v_dbKVal;
		// Distances here are measured from the horizontal line's end point rather than its start.
		lv_iBaseXPos = lv_pptBaseEndPos.v_iXPos;
		lv_iBaseYPos = lv_pptBaseEndPos.v_iYPos;
		for(i = 0;i < lv_iCount;++i)
		{
			lv_pucVLine = v_ucVLineArray.get(i);
			lv_pptEndPoint = lv_pucVLine.GetEndPoint();
			if(Math.abs(lv_pptEndPoint.v_dbKVal - lv_dbKVal) < 0.6)
			{
				lv_pptStartPoint = lv_pucVLine.GetStartPoint();
				// the point count limit only applies when both lines are nearly vertical
				if(!(Math.abs(lv_pptStartPoint.v_dbKVal) < 0.09 && Math.abs(lv_pptBaseStartPos.v_dbKVal) < 0.09) || (!(
						(lv_pptStartPoint.v_iXPos > lv_pptBaseStartPos.v_iXPos && lv_pptStartPoint.v_iXPos < lv_pptBaseEndPos.v_iXPos - 9)||
						(lv_pptStartPoint.v_iXPos > lv_pptBaseEndPos.v_iXPos && lv_pptStartPoint.v_iXPos < lv_pptBaseStartPos.v_iXPos - 9))
						&& lv_pucVLine.GetPointCount() >= pm_pucHLine.GetPointCount()*7/16))
				{
					// The horizontal line's start point must lie left of the candidate.
					if(GetDistancePointToLine(lv_pptStartPoint, lv_pptEndPoint, lv_pptBaseStartPos) < 0)
					{
						lv_iXSub = lv_pptStartPoint.v_iXPos - lv_iBaseXPos;
						lv_iYSub = lv_pptStartPoint.v_iYPos - lv_iBaseYPos;
						lv_iDistance = lv_iXSub * lv_iXSub + lv_iYSub * lv_iYSub;
						if(lv_iDistance < lv_iMinDistance)
						{
							lv_iMinDistance = lv_iDistance;
							lv_pucMinDistanceVLine = lv_pucVLine;
						}
					}
				}
			}
		}
		// The result is null with v_iDistance 0x0FFFFFFF when nothing passed the filters.
		v_iDistance = lv_iMinDistance;
		return lv_pucMinDistanceVLine;
	}
}
