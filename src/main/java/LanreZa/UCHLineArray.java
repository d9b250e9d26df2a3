/*
 * Finds roughly horizontal edge lines in a binary margin image, cleans them up, and answers
 * geometric queries about them. Each Process method is a fixed pipeline over the shared list:
 * collect zero pixels into lines, drop short lines, split, drop again, expand each line against
 * the gray image, merge overlapping lines, drop again, then remove lines the line itself rejects.
 * The query methods compare stored lines to a given horizontal or vertical line using a signed
 * vertical offset. The nearest-line searches leave their best squared distance in v_iDistance, so
 * read that field right after the call.
 */
package LanreZa;

import java.util.ArrayList;

/**
 * Owns one ordered list of UCHLine objects; every method reads or rewrites that same list, so a
 * Process call replaces any lines found earlier.
 */
public class UCHLineArray 
{
    /**
     * List order matters: pixels are offered to lines in this order, and merging only folds later
     * lines into earlier ones.
     */
    private ArrayList<UCHLine> v_ucHLineArray = new ArrayList<UCHLine>();
    /**
     * Squared distance found by the last GetNearestTopHLine or GetNearestBottomHLine call;
     * Integer.MAX_VALUE/8 (268435455) means no line qualified.
     */
    public int v_iDistance = Integer.MAX_VALUE/8;
    public UCHLineArray()
    {

    }
    /**
     * Signed vertical offset of pm_ptPos from a line anchored at pm_ptLineStart whose slope is
     * read from pm_ptLineEnd.v_dbKVal; the end point's coordinates are not used. A positive result
     * means the point has a larger y than the line. Example: start (10,20), k 0.5, pos (14,25): dx
     * 4, floor(2+0.5)=2, line y 22, result 3.
     */
    private int GetDistancePointToLine( UCPoint pm_ptLineStart, UCPoint pm_ptLineEnd, UCPoint pm_ptPos )
    {
        int lv_iXSubVal = pm_ptPos.v_iXPos - pm_ptLineStart.v_iXPos;
        // Adding 0.5 before floor rounds the predicted y to the nearest integer.
        int lv_iYPos = (int)Math.floor( lv_iXSubVal * pm_ptLineEnd.v_dbKVal + 0.5 ) + pm_ptLineStart.v_iYPos;
        
        int lv_iYSubVal = pm_ptPos.v_iYPos - lv_iYPos;
        return lv_iYSubVal;
    }
    
    /**
     * Two lines merge only if their x ranges overlap (touching ends count) and, at both the left
     * and the right end of the overlap, the inner endpoint lies within 3 pixels vertically of the
     * other line.
     */
    private boolean CanCombLine( UCHLine pm_pucFirstLine, UCHLine pm_pucSecondLine )
    {
        UCPoint lv_ptFStart = pm_pucFirstLine.GetStartPoint();
        UCPoint lv_ptFEnd = pm_pucFirstLine.GetEndPoint();
            
        UCPoint lv_ptSStart = pm_pucSecondLine.GetStartPoint();
        UCPoint lv_ptSEnd = pm_pucSecondLine.GetEndPoint();
        //if the two line's can not have x range intersection, can not comb
        if( lv_ptFEnd.v_iXPos < lv_ptSStart.v_iXPos || lv_ptFStart.v_iXPos > lv_ptSEnd.v_iXPos )
            return false;
        //the inner start and end points must lie within 3 pixels of the other line
        if( (lv_ptSStart.v_iXPos > lv_ptFStart.v_iXPos? Math.abs( GetDistancePointToLine( lv_ptFStart, lv_ptFEnd, lv_ptSStart ) ): Math.abs( GetDistancePointToLine( lv_ptSStart, lv_ptSEnd, lv_ptFStart ) ) ) > 3 )
            return false;
        // On the right side, the endpoint with the smaller x is measured against the line that
        // reaches further right, so the measurement always falls inside that line's extent.
        if( (lv_ptSEnd.v_iXPos > lv_ptFEnd.v_iXPos? Math.abs( GetDistancePointToLine( lv_ptSStart, lv_ptSEnd, lv_ptFEnd ) ): Math.abs( GetDistancePointToLine( lv_ptFStart, lv_ptFEnd, lv_ptSEnd ) ) ) > 3 )
            return false;

        return true;
    }
    
    /**
     * The image is indexed [y][x], and a value of 0 marks an edge pixel; any lines found earlier
     * are discarded first.
     */
    public void SetHLineByMarginedBinaryImg( byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight )
    {
        v_ucHLineArray.clear();
        int lv_iCount = 0;
        // Scanning column by column from left to right feeds each line its points in increasing x
        // order.
        for( int lv_iXPos = 0;lv_iXPos < pm_iImgWidth;lv_iXPos++ )
        {
            for( int lv_iYPos = 0;lv_iYPos < pm_iImgHeight;lv_iYPos++ )
            {
                if( pm_ppbtImgData[lv_iYPos][lv_iXPos] == 0 )
                {
                    UCPoint lv_ptPos = new UCPoint();
                    lv_ptPos.v_iYPos = lv_iYPos;
                    lv_ptPos.v_iXPos = lv_iXPos;
                    lv_ptPos.v_dbKVal = 0;

                    // The pixel goes to the first existing line whose AddPoint accepts it, so
                    // earlier lines take precedence over later ones.
                    int lv_iIndex= 0;
                    for( ;lv_iIndex < lv_iCount;lv_iIndex++ )
                    {
                        UCHLine lv_pucHL = v_ucHLineArray.get( lv_iIndex );
                        if( lv_pucHL.AddPoint( lv_ptPos ) )
                            break;
                    }
                    // The loop ran to the end without a break, so no line took the pixel; a new
                    // line is kept only if it accepts that pixel.
                    if( lv_iIndex >= lv_iCount )
                    {
                        UCHLine lv_pucHLine = new UCHLine();
                        if( lv_pucHLine.AddPoint( lv_ptPos ) )
                        {
                            v_ucHLineArray.add( lv_pucHLine );
                            lv_iCount++;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Removes every line with fewer than pm_iPointCount points; lines with exactly that many are
     * kept.
     */
    public void TrimByPointCount( int pm_iPointCount )
    {
        int lv_iCount = v_ucHLineArray.size();
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            if( lv_pucHLine.GetPointCount() < pm_iPointCount )
            {
                v_ucHLineArray.remove(lv_iIndex);
                // After a removal the next line shifts into this index, so the index and the bound
                // step back to check it.
                lv_iIndex--;
                lv_iCount--;
            }
        }
    }
    
    /**
     * Splits are appended to the end of the list and the bound grows with them, so the new pieces
     * are visited later in this loop and can be split again.
     */
    public void SplitAllHLine()
    {
        int lv_iCount = v_ucHLineArray.size();
        UCHLine lv_pucHLine = new UCHLine();
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucOriginHL = v_ucHLineArray.get( lv_iIndex );
            // A fresh UCHLine is allocated only after one has been added, so the list never holds
            // the same object twice.
            if( lv_pucOriginHL.SplitHLine( lv_pucHLine ) )
            {
               v_ucHLineArray.add( lv_pucHLine );
               lv_pucHLine = new UCHLine();
                lv_iCount++;
            }
        }
    }

    public int GetHLineCount()
    {
        return v_ucHLineArray.size();
    }
    /**
     * Returns null instead of throwing when the index is out of range.
     */
    public UCHLine GetHLine( int pm_iIndex )
    {
        if( pm_iIndex < 0 || pm_iIndex >= v_ucHLineArray.size() )
            return null;
        return v_ucHLineArray.get( pm_iIndex );
    }
    
    /**
     * Unlike GetHLine, an index out of range makes ArrayList.remove throw
     * IndexOutOfBoundsException.
     */
    public boolean DeleteHLine ( int pm_iIndex )
    {
        return v_ucHLineArray.remove( pm_iIndex ) != null;
    }
    
    /**
     * Each line absorbs every later line that CanCombLine accepts, and the absorbed lines are
     * removed. Later candidates are tested against the base line as it stands after the earlier
     * merges.
     */
    public void CombHLine()
    {
        int lv_iLineCount = v_ucHLineArray.size();
        for( int lv_iIndex = 0;lv_iIndex < lv_iLineCount;lv_iIndex++ )
        {
            UCHLine lv_pucBHL = v_ucHLineArray.get(lv_iIndex);
            for( int lv_iSubIndex = lv_iIndex + 1;lv_iSubIndex < lv_iLineCount;lv_iSubIndex++ )
            {
                UCHLine lv_pucCHL = v_ucHLineArray.get( lv_iSubIndex );
                if( CanCombLine( lv_pucBHL, lv_pucCHL ) )
                {
                    lv_pucBHL.CombHLine( lv_pucCHL );
                    // After a removal, the sub-index and the bound step back so that the line
                    // which shifted into this slot is still tested.
                    if( v_ucHLineArray.remove( lv_iSubIndex ) != null )
                    {
                        lv_iLineCount--;
                        lv_iSubIndex--;
                    }
                }   
            }
        }
        
    }
    
    /**
     * Passes the image to each stored line's SetImg in list order.
     */
    public void SetImgByHLineLst( byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight )
    {
        int lv_iCount = v_ucHLineArray.size();
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            lv_pucHLine.SetImg( pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight );
        }
    }
    
    /**
     * The order of these steps matters. The thresholds rise from 12 to 18 to 40, so short
     * fragments survive long enough to be expanded and merged before the final cut.
     */
    public void ProcessByTopToBottomMarginImg( byte[][] pm_ppbtMarginImgData, byte[][] pm_ppbtGrayImgData, int pm_iImgWidth, int pm_iImgHeight )
    {
        SetHLineByMarginedBinaryImg( pm_ppbtMarginImgData, pm_iImgWidth, pm_iImgHeight );
        TrimByPointCount( 12 );
        SplitAllHLine();
        TrimByPointCount( 18 );

        int lv_iCount = v_ucHLineArray.size();
        
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            // Expansion uses the gray image, while the lines were found in the margin image.
            UCExpandLine.ExpandHLine_TopToBottom( pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight, lv_pucHLine );
        }
        // Merging comes after expansion, so the grown lines can now overlap and combine.
        CombHLine();
        TrimByPointCount( 40 );
        
        lv_iCount = v_ucHLineArray.size();
        
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            // Removal adjusts the index as in TrimByPointCount, so no line is skipped.
            if( lv_pucHLine.CanDeleteTTB( pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight ) )
            {
                v_ucHLineArray.remove( lv_iIndex );
                lv_iIndex--;
                lv_iCount--;
            }
        }
    }
    
    /**
     * Same pipeline as the top-to-bottom version, but it expands with ExpandHLine_BottomToTop and
     * filters with CanDeleteBTT.
     */
    public void ProcessByBottomToTopMarginImg( byte[][] pm_ppbtMarginImgData, byte[][] pm_ppbtGrayImgData, int pm_iImgWidth, int pm_iImgHeight )
    {
        SetHLineByMarginedBinaryImg( pm_ppbtMarginImgData, pm_iImgWidth, pm_iImgHeight );
        TrimByPointCount( 12 );
        SplitAllHLine();
        TrimByPointCount( 18 );

        int lv_iCount = v_ucHLineArray.size();
        
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            UCExpandLine.ExpandHLine_BottomToTop( pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight, lv_pucHLine );
        }
        CombHLine();
        TrimByPointCount( 40 );
        
        lv_iCount = v_ucHLineArray.size();
        
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            if( lv_pucHLine.CanDeleteBTT( pm_ppbtGrayImgData, pm_iImgWidth, pm_iImgHeight ) )
            {
                v_ucHLineArray.remove( lv_iIndex );
                lv_iIndex--;
                lv_iCount--;
            }
        }
    }
    
    /**
     * True if any stored line with an end slope within 0.3 of the base line's has both endpoints
     * strictly above the base line (negative offset). The base line itself never counts, because
     * its start point has offset 0.
     */
    public boolean HaveTopLine( UCHLine pm_pucHLine )
    {
        int lv_iCount = v_ucHLineArray.size();
        UCPoint lv_ptBaseStart = pm_pucHLine.GetStartPoint();
        UCPoint lv_ptBaseEnd = pm_pucHLine.GetEndPoint();
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            UCPoint lv_ptStart = lv_pucHLine.GetStartPoint();
            UCPoint lv_ptEnd = lv_pucHLine.GetEndPoint();
            if( Math.abs( lv_ptEnd.v_dbKVal - lv_ptBaseEnd.v_dbKVal ) < 0.3 )
            {
                if( GetDistancePointToLine( lv_ptBaseStart, lv_ptBaseEnd, lv_ptStart ) < 0 && 
                GetDistancePointToLine( lv_ptBaseStart, lv_ptBaseEnd, lv_ptEnd ) < 0 )
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Mirror of HaveTopLine: both endpoints must be strictly below the base line (positive
     * offset).
     */
    public boolean HaveBottomLine( UCHLine pm_pucHLine )
    {
        int lv_iCount = v_ucHLineArray.size();
        UCPoint lv_ptBaseStart = pm_pucHLine.GetStartPoint();
        UCPoint lv_ptBaseEnd = pm_pucHLine.GetEndPoint();
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            UCPoint lv_ptStart = lv_pucHLine.GetStartPoint();
            UCPoint lv_ptEnd = lv_pucHLine.GetEndPoint();
            if( Math.abs( lv_ptEnd.v_dbKVal - lv_ptBaseEnd.v_dbKVal ) < 0.3 )
            {
                if( GetDistancePointToLine( lv_ptBaseStart, lv_ptBaseEnd, lv_ptStart ) > 0 && 
                GetDistancePointToLine( lv_ptBaseStart, lv_ptBaseEnd, lv_ptEnd ) > 0 )
                    return true;
            }
        }
        
        return false;
    }
    
    /**
     * Picks, among lines with a matching slope that lie above the vertical line's end point, the
     * one whose start is nearest to the vertical line's start point.
     */
    public UCHLine GetNearestTopHLine( UCVLine pm_pucVLine )
    {
        UCPoint lv_pptBaseStartPos = pm_pucVLine.GetStartPoint();
        UCPoint lv_pptBaseEndPos = pm_pucVLine.GetEndPoint();
        UCHLine lv_pucMinDistanceHLine = null;
        int lv_iMinDistance = Integer.MAX_VALUE/8;
        int lv_iCount = v_ucHLineArray.size();
        
        // The target slope is the negation of the vertical line's end slope, and a candidate's end
        // slope must lie within 0.6 of it.
        double lv_dbKVal = -lv_pptBaseEndPos.v_dbKVal;
        
        int lv_iBaseXPos = lv_pptBaseStartPos.v_iXPos;
        int lv_iBaseYPos = lv_pptBaseStartPos.v_iYPos;
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            UCPoint lv_pptEndPoint = lv_pucHLine.GetEndPoint();
            if( Math.abs( lv_pptEndPoint.v_dbKVal - lv_dbKVal ) < 0.6 )
            {
                UCPoint lv_pptStartPoint = lv_pucHLine.GetStartPoint();
                // A line passes when the two start slopes are not both below 0.05. When they are,
                // the line passes only if its start y lies outside the vertical line's y span
                // (with 6 pixels beyond the first y also allowed) and it has at least half as many
                // points as the vertical line.
                if( !( Math.abs(lv_pptStartPoint.v_dbKVal) < 0.05 && Math.abs(lv_pptBaseStartPos.v_dbKVal) < 0.05 )||
                        ( !(lv_pptStartPoint.v_iYPos > lv_pptBaseStartPos.v_iYPos + 6 && lv_pptStartPoint.v_iYPos < lv_pptBaseEndPos.v_iYPos )&&
                        !(lv_pptStartPoint.v_iYPos > lv_pptBaseEndPos.v_iYPos + 6 && lv_pptStartPoint.v_iYPos < lv_pptBaseStartPos.v_iYPos ) )//avoid run to the front part of the code bar
                        && lv_pucHLine.GetPointCount() >= pm_pucVLine.GetPointCount()/2 )
                {
                    // A positive offset means the vertical line's end point lies below this
                    // horizontal line.
                    if( GetDistancePointToLine( lv_pptStartPoint, lv_pptEndPoint, lv_pptBaseEndPos ) > 0 )
                    {
                        int lv_iXSub = lv_pptStartPoint.v_iXPos - lv_iBaseXPos;
                        int lv_iYSub = lv_pptStartPoint.v_iYPos - lv_iBaseYPos;
                        // Squared distance, with no square root. Example: vertical start (100,50)
                        // and line start (110,40) give 10*10 + (-10)*(-10) = 200.
                        int lv_iDistance = lv_iXSub*lv_iXSub + lv_iYSub*lv_iYSub;
                        if( lv_iDistance < lv_iMinDistance )
                        {
                            lv_iMinDistance = lv_iDistance;
                            lv_pucMinDistanceHLine = lv_pucHLine;
                        }                    
                    }
                }
            }
        }
        // Stays at Integer.MAX_VALUE/8 when no line qualifies, and the method then returns null.
        v_iDistance = lv_iMinDistance;
        return lv_pucMinDistanceHLine;
    }
    
    /**
     * Mirror of GetNearestTopHLine: the vertical line's start point must lie above the candidate,
     * and distance is measured from the candidate's end to the vertical line's end.
     */
    public UCHLine GetNearestBottomHLine( UCVLine pm_pucVLine )
    {
        UCPoint lv_pptBaseStartPos = pm_pucVLine.GetStartPoint();
        UCPoint lv_pptBaseEndPos = pm_pucVLine.GetEndPoint();
        UCHLine lv_pucMinDistanceHLine = null;
        int lv_iMinDistance = Integer.MAX_VALUE/8;
        int lv_iCount = v_ucHLineArray.size();
        
        double lv_dbKVal = -lv_pptBaseEndPos.v_dbKVal;
        
        int lv_iBaseXPos = lv_pptBaseEndPos.v_iXPos;
        int lv_iBaseYPos = lv_pptBaseEndPos.v_iYPos;
        for( int lv_iIndex = 0;lv_iIndex < lv_iCount;lv_iIndex++ )
        {
            UCHLine lv_pucHLine = v_ucHLineArray.get( lv_iIndex );
            UCPoint lv_pptEndPoint = lv_pucHLine.GetEndPoint();
            if( Math.abs( lv_pptEndPoint.v_dbKVal - lv_dbKVal ) < 0.6 )
            {
                UCPoint lv_pptStartPoint = lv_pucHLine.GetStartPoint();
                // Same gate as in the top search, except that the excluded y band stops 9 pixels
                // short of the second y instead of starting 6 pixels past the first.
                if( !( Math.abs(lv_pptStartPoint.v_dbKVal) < 0.05 && Math.abs(lv_pptBaseStartPos.v_dbKVal) < 0.05 )||
                        ( !(lv_pptStartPoint.v_iYPos > lv_pptBaseStartPos.v_iYPos && lv_pptStartPoint.v_iYPos < lv_pptBaseEndPos.v_iYPos -9)&&
                        !(lv_pptStartPoint.v_iYPos > lv_pptBaseEndPos.v_iYPos && lv_pptStartPoint.v_iYPos < lv_pptBaseStartPos.v_iYPos -9) )//avoid run to the front part of the code bar
                        && lv_pucHLine.GetPointCount() >= pm_pucVLine.GetPointCount()/2) 
                {
                    // A negative offset means the vertical line's start point lies above this
                    // horizontal line.
                    if( GetDistancePointToLine( lv_pptStartPoint, lv_pptEndPoint, lv_pptBaseStartPos ) < 0 )
                    {
                        // Distance is taken from the candidate's end point, because the base point
                        // here is the vertical line's end.
                        int lv_iXSub = lv_pptEndPoint.v_iXPos - lv_iBaseXPos;
                        int lv_iYSub = lv_pptEndPoint.v_iYPos - lv_iBaseYPos;
                        int lv_iDistance = lv_iXSub*lv_iXSub + lv_iYSub*lv_iYSub;
                        if( lv_iDistance < lv_iMinDistance )
                        {
                            lv_iMinDistance = lv_iDistance;
                            lv_pucMinDistanceHLine = lv_pucHLine;
                        }                    
                    }
                }
            }
        }
        v_iDistance = lv_iMinDistance;
        return lv_pucMinDistanceHLine;
    }
    
}
