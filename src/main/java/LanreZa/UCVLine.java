/*
 * Keeps a near-vertical chain of points, one per row, in a list. AddPoint grows the chain while y
 * rises by one and x moves by less than two, and locks it after a skipped row. SplitVLine gives
 * each point a slope measured from the first point and cuts the chain where a point leaves that
 * line, moving the tail to another UCVLine. GetAvgKVal averages those slopes into the last point,
 * and CanDeleteLTR and CanDeleteRTL read that value as the slope when testing shifted copies of
 * the line in an image. CombVLine joins row-adjacent points from another line, and SetImg clears
 * the points' pixels.
 */
package LanreZa;

import java.util.ArrayList;

public class UCVLine
{
    /**
     * Cleared when AddPoint sees a jump of more than one row; after that AddPoint rejects
     * everything until Init. AddStartPoint and AddEndPoint ignore it.
     */
    private boolean v_bCanAddNewPoint = true;
    /**
     * Points in insertion order; only AddPoint enforces rising y.
     */
    private ArrayList<UCPoint> v_alPointLst = new ArrayList<UCPoint>();
    //添加点
    public boolean AddPoint(UCPoint pm_pptPos)
    {
        boolean lv_bResult = true;

        if (v_bCanAddNewPoint == false)
            lv_bResult = false;
        else
        {

            if (v_alPointLst.size() <= 0)
                v_alPointLst.add(pm_pptPos);//添加起始点
            else            // 判断所给的Y值的高度变化，这里有一个假设
            // 一般所给的点已经是按线段顺序排列的了
            {
                UCPoint lv_pptBuf = v_alPointLst.get(v_alPointLst.size() - 1);
                // With last point (10,5): (11,6) is appended, (12,6) is rejected because |dx| is
                // 2, (9,5) is rejected without locking, and (10,8) is rejected and locks the line.
                int lv_iSubVal = pm_pptPos.v_iYPos - lv_pptBuf.v_iYPos;
                if (lv_iSubVal == 1)
                {
                    lv_iSubVal = pm_pptPos.v_iXPos - lv_pptBuf.v_iXPos;
                    if (lv_iSubVal < 0)
                        lv_iSubVal = -lv_iSubVal;
                    if (lv_iSubVal < 2)
                        v_alPointLst.add(pm_pptPos);
                    else
                        lv_bResult = false;
                }
                else if (lv_iSubVal > 1)
                {
                    lv_bResult = false;
                    v_bCanAddNewPoint = false;
                }
                else
                    lv_bResult = false;
            }
        }
        return lv_bResult;
    }

    public void Init()//清除数组，一并初始点设置为真
    {
        v_alPointLst.clear();
        v_bCanAddNewPoint = true;
    }
    public int GetPointCount() //获取v_alPointLst的点个数
    {
        return v_alPointLst.size();
    }
    //分割线段
    public boolean SplitVLine(UCVLine pm_pucOutputVLine)
    {
        // Throws from ArrayList if fewer than two points are held.
        v_alPointLst.remove(0);
        v_alPointLst.remove(0);

        int lv_iCount = v_alPointLst.size();

        if (lv_iCount > 2)
        {
            UCPoint lv_pptBase = v_alPointLst.get(0);
            int lv_iXBase = lv_pptBase.v_iXPos;

            int lv_iIndex;
            // Slope of point i is (x_i - x0)/i. For each earlier point j, (k_i - k_j)*j is the gap
            // between point j's x and the x predicted with the new slope. The +0.5 and the cast
            // truncate toward zero, so a gap of -1.8 becomes 1 and passes while +1.5 becomes 2 and
            // fails.
            for (lv_iIndex = 1; lv_iIndex < lv_iCount; ++lv_iIndex)
            {
                UCPoint lv_pptBase1 = v_alPointLst.get(lv_iIndex);
                double lv_dbKVal = (double) (lv_pptBase1.v_iXPos - lv_iXBase)
                        / lv_iIndex;
                lv_pptBase1.v_dbKVal = lv_dbKVal;
                //小数点可能会因为精度的问题和整数调换，所以要判断
                int lv_iDefCount = 0;
                for (int lv_iSubIndex = 1; lv_iSubIndex <
                        lv_iIndex; ++lv_iSubIndex)
                {
                    double lv_dbPrevKVal = v_alPointLst.get(lv_iSubIndex).v_dbKVal;
                    int lv_iXSubVal = (int) (
                            (lv_dbKVal - lv_dbPrevKVal) * lv_iSubIndex + 0.5);
                    if (lv_iXSubVal < 0)
                        lv_iXSubVal = -lv_iXSubVal;
                    if (lv_iXSubVal > 1)
                    {
                        lv_iDefCount += 1;
                    }
                }

                // With x values 10,11,12,13,17: at i=4 the slope is 1.75, and j=2 gives 0.75*2+0.5
                // = 2 > 1, so the loop stops. The index then drops to 3, moving 13 and 17.
                if (lv_iDefCount > 0)
                    break;
            }
            // False when no point departs; only the two leading points have been removed.
            if (lv_iIndex >= lv_iCount)
                return false;

            // 从跳变点的前一个点开始，把后面的点移到输出线段中
            lv_iIndex -= 1;
            // Each moved point goes through the output's AddPoint, so that line's rules apply; a
            // point it rejects is still removed here.
            while (lv_iIndex < lv_iCount)
            {
                UCPoint lv_pptPos = v_alPointLst.get(lv_iIndex);
                pm_pucOutputVLine.AddPoint(lv_pptPos);
                v_alPointLst.remove(lv_iIndex);
                lv_iCount--;
            }
            return true;
        }

        return false;
    }
    //把线段上的点在图像中置0
    public void SetImg(byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
    {
        // Writes 0 at [y][x] for each point inside the given size; null points are skipped.
        int lv_iCount = v_alPointLst.size();
        for (int lv_iIndex = 0; lv_iIndex < lv_iCount; ++lv_iIndex)
        {
            UCPoint lv_pucPoint = v_alPointLst.get(lv_iIndex);
            if (lv_pucPoint == null)
                continue;
            int lv_iXPos = lv_pucPoint.v_iXPos;
            int lv_iYPos = lv_pucPoint.v_iYPos;
            if (lv_iXPos < 0 || lv_iXPos >= pm_iImgWidth)
                continue;
            if (lv_iYPos < 0 || lv_iYPos >= pm_iImgHeight)
                continue;

            pm_ppbtImgData[lv_iYPos][lv_iXPos] = 0;
        }
    }
    //根据y坐标获取一个点
    public UCPoint GetPointByYPos(int pm_iYPos)
    {
        // First match in list order, or null if no point has that y.
        UCPoint lv_pptResult = null;
        int lv_iCount = v_alPointLst.size();
        for (int lv_iIndex = 0; lv_iIndex < lv_iCount; ++lv_iIndex)
        {
            if (v_alPointLst.get(lv_iIndex).v_iYPos == pm_iYPos)
            {
                lv_pptResult = v_alPointLst.get(lv_iIndex);
                break;
            }
        }
        return lv_pptResult;
    }
    //获取二维码线段的开始点
    public UCPoint GetStartPoint()
    {
        // ArrayList throws on an empty line, here and in GetEndPoint.
        return v_alPointLst.get(0);
    }
    //获取二维码线段的结束点
    public UCPoint GetEndPoint()
    {
        return v_alPointLst.get(v_alPointLst.size() - 1);
    }
    //获得平均斜率，去掉每条线的前10个点，取其他点斜率的平均数
    public double GetAvgKVal()
    {
        // 这里的代码是不准确的，像下面这种的话
        //      …………………………………………………
        //      …………………………………………………
        //      ………………111111…………………………
        //      ……………111111……………………
        //      ……………222222……………………
        //      ……………222222……………………
        //      ……………222222……………………
        //      ……………222222……………………
        //      …………………222222…………………
        //      …………………222222…………………
        //      …………………222222…………………
        //      …………………222222…………………
        //      …………………222222…………………
        //      …………………222222…………………

        // 标记1中的那些点会添加到线2当中，从而引起计算斜率产生一些少量误差
        // 这里没有处理它
        final int lv_iSkipPointCount = 10;
        int lv_iCount = v_alPointLst.size();
        // Ten or fewer points return 0 and leave the last point untouched.
        if (lv_iCount <= lv_iSkipPointCount)
            return 0;

        double lv_dbKVal = 0;
        for (int lv_iIndex = lv_iSkipPointCount; lv_iIndex < lv_iCount; ++lv_iIndex)
        {
            lv_dbKVal += v_alPointLst.get(lv_iIndex).v_dbKVal;

        }

        double lv_dbAvgKVal = lv_dbKVal / (lv_iCount - lv_iSkipPointCount);
        // Example: 14 points average indexes 10 to 13 with divisor 4. The average replaces the
        // last point's slope, which the CanDelete methods use.
        v_alPointLst.get(lv_iCount - 1).v_dbKVal = lv_dbAvgKVal;
        return lv_dbAvgKVal;
    }
    //添加起始点
    public void AddStartPoint(UCPoint pm_pptPos)
    {
        // No adjacency or lock checks; the same holds for AddEndPoint.
        v_alPointLst.add(0, pm_pptPos);
    }
    //添加结束点
    public void AddEndPoint(UCPoint pm_pptPos)
    {
        v_alPointLst.add(pm_pptPos);
    }
    //连接不同的点
    public void CombVLine(UCVLine pm_pucVLine)
    {
        // The other line's list is read directly and never changed; copied points are clones.
        ArrayList<UCPoint> lv_alPointLst = pm_pucVLine.v_alPointLst;
        int lv_iCurPointCount = v_alPointLst.size();
        int lv_iCombPointCount = lv_alPointLst.size();
        if (lv_iCurPointCount <= 0 || lv_iCombPointCount <= 0)
            return;
        //在开始点之前连接y值相邻的点
        int lv_iBaseYPos = v_alPointLst.get(0).v_iYPos;
        int lv_iCombIndex;
        // Walking from its end, each point exactly one row above the current first y is cloned to
        // the front. If this line starts at y=20 and the other holds 17 to 19 in order, the result
        // starts at 17. Points out of order, or a second point at the same y, are skipped.
        for (lv_iCombIndex = lv_iCombPointCount - 1; lv_iCombIndex >= 0;
                --lv_iCombIndex)
        {
            UCPoint lv_pucPoint = lv_alPointLst.get(lv_iCombIndex);//pm_pucVLine
            if (lv_iBaseYPos - lv_pucPoint.v_iYPos != 1)
                continue;
            lv_iBaseYPos--;//y值开始减一个像素直到粘贴链接
            UCPoint lv_pucPointBuf = new UCPoint();
            lv_pucPointBuf.Clone(lv_pucPoint);
            v_alPointLst.add(0, lv_pucPointBuf);
        }
        //在结束点之后连接y值相邻的点
        lv_iBaseYPos = v_alPointLst.get(v_alPointLst.size() - 1).v_iYPos;
        // The same walk forwards, appending points exactly one row below the current last y.
        for (lv_iCombIndex = 0; lv_iCombIndex < lv_iCombPointCount; ++lv_iCombIndex)
        {
            UCPoint lv_pucPoint = lv_alPointLst.get(lv_iCombIndex);
            if (lv_pucPoint.v_iYPos - lv_iBaseYPos != 1)
                continue;
            lv_iBaseYPos++;
            UCPoint lv_pucPointBuf = new UCPoint();
            lv_pucPointBuf.Clone(lv_pucPoint);
            v_alPointLst.add(lv_pucPointBuf);
        }
    }
    public boolean CanDeleteLTR(byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
    {
        // 以CoreLine为参考，逐个像素偏移，最多偏移20个像素值
        // 检查偏移后的直线上的点数，少于2个或取不到数据时停止

        UCPoint lv_pptStart = v_alPointLst.get(0);
        UCPoint lv_pptEnd = v_alPointLst.get(v_alPointLst.size() - 1);
        if (lv_pptStart == null || lv_pptEnd == null)
            return true;

        UCPoint lv_ptStart = new UCPoint();
        // Zero or negative length returns true without reading the image.
        int lv_iLength = lv_pptEnd.v_iYPos - lv_pptStart.v_iYPos;
        //判断线段数值为正
        if (lv_iLength > 0)
        {
            byte[] lv_pbtLineImg = new byte[lv_iLength];
            int lv_iIndex;
            // Tests offsets 0 to 19, shifting the start along the end point's slope each time.
            // Each pass reads length values into the reused buffer and stops at the first shifted
            // line whose read fails or whose UCProcessImg.GetPointCount is under 2. Only when all
            // 20 offsets pass is false returned.
            for (lv_iIndex = 0; lv_iIndex < 20; ++lv_iIndex)
            {
                // A fresh copy each pass, so the stored start point is never handed to
                // XOffsetPoint.
                lv_ptStart.v_iXPos = lv_pptStart.v_iXPos;
                lv_ptStart.v_iYPos = lv_pptStart.v_iYPos;
                lv_ptStart.v_dbKVal = lv_pptStart.v_dbKVal;
                UCProcessImg.XOffsetPoint(lv_ptStart, lv_iIndex, lv_pptEnd.v_dbKVal);
                if (UCProcessImg.GetVLineDataTopToBottom
                        (
                                pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight,
                                lv_ptStart, lv_pptEnd.v_dbKVal, lv_iLength, lv_pbtLineImg) == false)
                    break;

                if (UCProcessImg.GetPointCount(lv_pbtLineImg, lv_iLength) < 2)
                    break;
            }
            //最多判断20次，循环结束之后iIndex = 20 or break
            if (lv_iIndex >= 20)
                return false;
        }
        return true;
    }
    /**
     * Mirror of CanDeleteLTR with negative offsets; both methods test offset 0.
     */
    public boolean CanDeleteRTL(byte[][] pm_ppbtImgData, int pm_iImgWidth, int pm_iImgHeight)
    {
        // 以CoreLine为参考，向反方向逐个像素偏移，最多偏移20个像素值
        // 检查偏移后的直线上的点数，少于2个或取不到数据时停止

        UCPoint lv_pptStart = v_alPointLst.get(0);
        UCPoint lv_pptEnd = v_alPointLst.get(v_alPointLst.size() - 1);
        if (lv_pptStart == null || lv_pptEnd == null)
            return true;

        UCPoint lv_ptStart = new UCPoint();
        int lv_iLength = lv_pptEnd.v_iYPos - lv_pptStart.v_iYPos;
        if (lv_iLength > 0)
        {

            byte[] lv_pbtLineImg = new byte[lv_iLength];
            int lv_iIndex;
            for (lv_iIndex = 0; lv_iIndex < 20; ++lv_iIndex)
            {
                // Resets the working point from the stored start each pass.
                lv_ptStart.Clone(lv_pptStart);
                UCProcessImg.XOffsetPoint(lv_ptStart, -lv_iIndex, lv_pptEnd.v_dbKVal);
                if
                (
                        UCProcessImg.GetVLineDataTopToBottom
                        (
                                pm_ppbtImgData, pm_iImgWidth, pm_iImgHeight,
                                lv_ptStart, lv_pptEnd.v_dbKVal, lv_iLength, lv_pbtLineImg) == false
                )
                    break;

                if (UCProcessImg.GetPointCount(lv_pbtLineImg, lv_iLength) < 2)
                    break;
            }

            if (lv_iIndex >= 20)
                return false;
        }
        return true;
    }
}
