/*
 * Reads one sampled line through a binary image as alternating black and white runs, then decodes
 * a 15-bit word from those runs with UCBCH15_15.Decode. SetRunLenCodeByStartEndPoint_V steps down
 * the rows from a start point, shifting x by the end point's slope, and stores each run in the
 * static list. It then calls GetVersionInfo, which rounds the inner runs to whole modules and
 * expands them into a bit string. Every 15-bit window of that string is decoded, first forwards
 * and then backwards. The lowest error count goes into a static field that GetMinDefCount returns,
 * so both statics describe only the latest scan.
 */
package LanreZa;

import java.util.ArrayList;

public class UCRunLenCode
{
    /**
     * Runs of the latest scan, cleared at the start of each one; GetVersionInfo reads them by
     * index.
     */
    private static ArrayList<UCRunLenCodeSec> sv_ucRLCS = new ArrayList<UCRunLenCodeSec>();
    /**
     * 0xffffff means no window has been decoded yet; any real error count below it replaces it.
     */
    static int sv_iMinDefCount=0xffffff;//保存的是码字的最小误差数

    // 判断版本号信息，分别从左往右和从右往左读取，取BCH解码误差最小的结果
    private static int GetVersionInfo()
    {
        // Also reset before the early returns, so they do not report the previous scan's count.
        sv_iMinDefCount = 0xffffff;
        int lv_iCount = sv_ucRLCS.size();
        // At least nine runs are needed, since indexes 2 and count-3 are read and four runs are
        // dropped at each end; with exactly nine runs, one inner run remains.
        if (lv_iCount <= 4 * 2)
            return -1;
        int[] lv_iaLength = new int[lv_iCount];
        int lv_iIndex;
        for (lv_iIndex = 0; lv_iIndex < lv_iCount; ++lv_iIndex)
            lv_iaLength[lv_iIndex] = sv_ucRLCS.get(lv_iIndex).GetLength();

        // 找到单位长度值，一般是左右取最小值
        int lv_iBaseLength = lv_iaLength[2];//从第3位开始读取
        // The unit is the shorter of the third run and the third-from-last run: with lengths 6 and
        // 4 it is 4.
        if (lv_iBaseLength > lv_iaLength[lv_iCount - 1 - 2])//从最后一位之前第三位开始读取
            lv_iBaseLength = lv_iaLength[lv_iCount - 1 - 2];
        if (lv_iBaseLength <= 0)
            return -1;

        // 把数据读出来
        int lv_iTotalLength = 0;
        // lv_iCount becomes the exclusive end, so with 12 runs only indexes 4 to 7 are expanded.
        lv_iCount -= 2+2;
        for (lv_iIndex = 2+2; lv_iIndex < lv_iCount; ++lv_iIndex)
        {
            // Rounded to the nearest module count: with a unit of 4, a run of 11 counts as 3.
            int lv_iVal = (lv_iaLength[lv_iIndex] + lv_iBaseLength / 2) / lv_iBaseLength;
            // 如果中间的有一段小于一个单位长度，按一个单位处理
            if (lv_iVal <= 0)
                lv_iVal = 1;
            lv_iaLength[lv_iIndex] = lv_iVal;
            lv_iTotalLength += lv_iVal;
        }

        // 生成完整的字符串
        boolean lv_bVal = false;
        // Sized to the sum of module counts; if that sum is under 15, no window is decoded and -1
        // is returned.
        boolean[] lv_baVal = new boolean[lv_iTotalLength];
        lv_iIndex = 2+2;//从第5位开始读
        int lv_iBaseIndex = 0;
        int lv_iVal;
        for (; lv_iIndex < lv_iCount; ++lv_iIndex)
        {
            lv_iVal = lv_iaLength[lv_iIndex];
            int lv_iSubIndex;
            for (lv_iSubIndex = 0; lv_iSubIndex < lv_iVal; ++lv_iSubIndex)
                lv_baVal[lv_iBaseIndex + lv_iSubIndex] = lv_bVal;
            lv_iBaseIndex += lv_iSubIndex;
            // Colour flips once per run, and the first kept run is always written as false; the
            // runs' stored v_bIsBlack is not read.
            if (lv_bVal)
                lv_bVal = false;
            else
                lv_bVal = true;
        }

        // 统计版本号信息，先从左往右
        lv_iVal = 0;
        int[] lv_iaVersion = new int[2];
        int lv_iResult = -1;
        sv_iMinDefCount = 0xffffff;
        // After 15 bits each step decodes the last 15 bits, so a 20-bit string gives 6 windows per
        // direction.
        for (lv_iIndex = 0; lv_iIndex < lv_iTotalLength; ++lv_iIndex)
        {
            lv_iVal <<= 1;
            if (!lv_baVal[lv_iIndex])
                lv_iVal += 1;
            if (lv_iIndex >= 15 - 1)//已读满15位
            {
                lv_iVal &= 0x7fff;
                int lv_iDefCount = UCBCH15_15.Decode(lv_iVal, lv_iaVersion);
                // A strict comparison keeps the earlier window on ties, so a forward match beats
                // an equal backward one.
                if (lv_iDefCount < sv_iMinDefCount)
                {
                    sv_iMinDefCount = lv_iDefCount;
                    lv_iResult = lv_iaVersion[0];
                }
            }
        }
        // 统计版本号信息，再从右往左
        lv_iVal = 0;
        // The same bits read backwards; the minimum carried over from the forward pass still has
        // to be beaten.
        for (lv_iIndex = lv_iTotalLength - 1; lv_iIndex >= 0; --lv_iIndex)
        {
            lv_iVal <<= 1;
            if (!lv_baVal[lv_iIndex])//逐位读取
                lv_iVal += 1;
            // Counts the bits read from the end, so only windows of 15 real bits are decoded.
            if (lv_iTotalLength - 1 - lv_iIndex >= 15 - 1)
            {
                lv_iVal &= 0x7fff;

                int lv_iDefCount = UCBCH15_15.Decode(lv_iVal, lv_iaVersion);
                if (lv_iDefCount < sv_iMinDefCount)
                {
                    sv_iMinDefCount = lv_iDefCount;
                    lv_iResult = lv_iaVersion[0];
                }
            }
        }

        return lv_iResult;
    }

    public static int GetMinDefCount() { return sv_iMinDefCount; }//获得识别的最小误差值
    //根据起始点和结束点以及图像，获得所有的连续线段
    public static int SetRunLenCodeByStartEndPoint_V
    (boolean[][] pm_ppbImgData, UCPoint pm_ptStart, UCPoint pm_ptEnd)
    {
        sv_ucRLCS.clear();
        int lv_iXStart = pm_ptStart.v_iXPos;//x起始
        int lv_iYStart = pm_ptStart.v_iYPos;//y起始
        int lv_iYEnd = pm_ptEnd.v_iYPos;//y结束
        // Only the end point's slope is used; it is the x drift per row.
        double lv_dbKVal = pm_ptEnd.v_dbKVal;

        // Starting at 0.5 makes the int cast round to nearest: with slope 0.3 the first two rows
        // give offsets 0.8 and 1.1, so x+0 and then x+1.
        double lv_dbXOffset = 0.5;
        boolean lv_bIsBlack = false;
        UCRunLenCodeSec lv_ucRLCS = null;
        int lv_iYPos;
        // The image is indexed [y][x]; a true pixel counts as white and false as black, and rows
        // run from yStart up to yEnd-1.
        for (lv_iYPos = lv_iYStart; lv_iYPos < lv_iYEnd; ++lv_iYPos)
        {
            lv_dbXOffset += lv_dbKVal;
            int lv_iXPos = lv_iXStart + (int) lv_dbXOffset;//获得X的偏移
            // 取一个点，用图数据方法
            if (pm_ppbImgData[lv_iYPos][lv_iXPos])
            {
                // 如果要检测的值是0，那么检验是不是刚刚从黑色变成白色
                if (lv_bIsBlack == false)
                    continue;
                // Coming from black, this closes the black run at this row and opens a white one.
                if (lv_ucRLCS != null)//当前点与刚才的点不相符，保存以前的线段
                {
                    lv_ucRLCS.v_ptEnd.v_iXPos = lv_iXPos;//x结束
                    lv_ucRLCS.v_ptEnd.v_iYPos = lv_iYPos;//y结束
                    lv_ucRLCS.v_ptEnd.v_dbKVal = lv_dbKVal;//斜率
                    sv_ucRLCS.add(lv_ucRLCS);
                    //新建一个线段
                    lv_ucRLCS = new UCRunLenCodeSec();
                    //新建的线段在重新赋值起始点
                    lv_ucRLCS.v_ptStart.v_iXPos = lv_iXPos;//x开始
                    lv_ucRLCS.v_ptStart.v_iYPos = lv_iYPos;//y开始
                    lv_ucRLCS.v_bIsBlack = !lv_bIsBlack;//黑色判定改变
                }
                lv_bIsBlack = false;
            }

            else
            {
                // 如果要检测的值是1，那么检验是不是刚刚从白色变成黑色
                if (lv_bIsBlack == true)
                    continue;
                // Null only at the first black pixel, so white pixels before it are never recorded
                // and the list starts with a black run.
                if (lv_ucRLCS != null)
                {
                    lv_ucRLCS.v_ptEnd.v_iXPos = lv_iXPos;
                    lv_ucRLCS.v_ptEnd.v_iYPos = lv_iYPos;
                    lv_ucRLCS.v_ptEnd.v_dbKVal = lv_dbKVal;
                    sv_ucRLCS.add(lv_ucRLCS);
                }

                lv_ucRLCS = new UCRunLenCodeSec();
                lv_ucRLCS.v_ptStart.v_iXPos = lv_iXPos;
                lv_ucRLCS.v_ptStart.v_iYPos = lv_iYPos;
                lv_ucRLCS.v_bIsBlack = !lv_bIsBlack;
                lv_bIsBlack = true;
            }
        }

        // 结束时仍为黑色，保存最后一段线段
        if (lv_bIsBlack == true)
        {
            // The loop has left lv_iYPos at yEnd, and one more slope step gives x for that row; a
            // trailing white run is never saved, so the list also ends black.
            int lv_iXPos = lv_iXStart + (int) (lv_dbXOffset + lv_dbKVal);
            lv_ucRLCS.v_ptEnd.v_iXPos = lv_iXPos;
            lv_ucRLCS.v_ptEnd.v_iYPos = lv_iYPos;
            lv_ucRLCS.v_ptEnd.v_dbKVal = lv_dbKVal;
            sv_ucRLCS.add(lv_ucRLCS);
        }

        return GetVersionInfo();
    }
}
