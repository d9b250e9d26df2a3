/*
 * Smooths a binary image in place by sliding a 3x3 window over it and flipping the centre pixel
 * when the number and layout of zero cells match one of four patterns. Zero is one class and any
 * nonzero value the other, and flips write either 0 or -1. The scan goes row by row, left to
 * right. Each flip is seen by later windows that overlap it, so the result depends on this order.
 */
package LanreZa;

//平滑二值图
public class UCSmothBinaryImg
{
    public static void Process( byte[][] pm_pbtBinaryImg )
    {
        int lv_iImgWidth = pm_pbtBinaryImg[0].length;//x轴长度
        int lv_iImgHeight = pm_pbtBinaryImg.length;//y轴长度
        // Width comes from row 0, so all rows are taken to be that long; if either side is 3 or
        // less, nothing changes.
        if ( lv_iImgWidth <= (2+1) || lv_iImgHeight <= (2+1) )//（2+1）
            return;

        // Windows reach the edge; the last row and column are never a window centre.
        int lv_iYEnd = lv_iImgHeight - 2; //Y结束(y - 2)
        int lv_iXEnd = lv_iImgWidth - 2; //X结束(x - 2)
        final int lv_iSmothCaliber = 3;//孔径（2+1）

        //生成矩阵（3X3）
        int[][] lv_iArray = new int[lv_iSmothCaliber][lv_iSmothCaliber];
        for ( int y = 0; y < lv_iYEnd; ++y)
        {
            for (int x = 0; x < lv_iXEnd; ++x)
            {
                lv_iArray[0][0] = pm_pbtBinaryImg[y][x];
                lv_iArray[0][1] = pm_pbtBinaryImg[y][x + 1];
                lv_iArray[0][2] = pm_pbtBinaryImg[y][x + 2];
                lv_iArray[1][0] = pm_pbtBinaryImg[y + 1][x];
                lv_iArray[1][1] = pm_pbtBinaryImg[y + 1][x + 1];
                lv_iArray[1][2] = pm_pbtBinaryImg[y + 1][x + 2];
                lv_iArray[2][0] = pm_pbtBinaryImg[y + 2][x];
                lv_iArray[2][1] = pm_pbtBinaryImg[y + 2][x + 1];
                lv_iArray[2][2] = pm_pbtBinaryImg[y + 2][x + 2];
                // Counts zero cells, centre included.
                int lv_iCount = 0;
                for (int j = 0; j < lv_iSmothCaliber; ++j )
                {
                    for (int i = 0; i < lv_iSmothCaliber; ++i )
                    {
                        if (lv_iArray[j][i] == 0)
                            ++lv_iCount;
                    }
                }

                // 近似为全白，如果中心是黑色要改成白色
                //黑点个数为4，判断中心像素，中心像素为0时候则与周围相邻的点做比较
                //类似fx滤镜，3X3矩阵。
                if (lv_iCount == 4)
                {
                    // With four zeros, the centre turns -1 only when the other three fill a whole
                    // outer edge, for example zeros at [0][0], [0][1], [0][2] plus the centre.
                    // When [0][0] is zero, that edge must be the top row or the left column;
                    // otherwise it is reached through [2][2] as the right column or the bottom
                    // row.
                    if ( lv_iArray[1][1] == 0 )
                    {
                        if ( lv_iArray[0][0] == 0 )
                        {// 1
                            if ( lv_iArray[0][1] == 0 )
                            { // 12 中心挨着上边
                                if ( lv_iArray[0][2] == 0 )//2
                                { // 1=2=3
                                    pm_pbtBinaryImg[y + 1][x + 1] = -1;
                                }
                            }
                            else
                            { // 14
                                if ( lv_iArray[1][0] == 0 && lv_iArray[2][0] == 0 )//4  7
                                { // 1=4=7
                                    pm_pbtBinaryImg[y + 1][x + 1] = -1;
                                }
                            }
                        }
                        else
                        { // 9
                            // If [0][0] and [2][2] are both nonzero, no edge can hold three zeros,
                            // so nothing changes.
                            if ( lv_iArray[2][2] == 0 )//9
                            { // 369 中心挨着右边
                                if ( lv_iArray[1][2] == 0 )//6
                                {
                                    if ( lv_iArray[0][2] == 0 )//3
                                    { // 3=6=9
                                        pm_pbtBinaryImg[y + 1][x + 1] = -1;
                                    }
                                }
                            }
                            else
                            { // 97
                                if ( lv_iArray[2][1] == 0 && lv_iArray[2][0] == 0 )//8  7
                                { // 7=8=9
                                    pm_pbtBinaryImg[y + 1][x + 1] = -1;
                                }
                            }
                        }
                    }
                    // 如果 lv_iArray[1][1] != 0 ：中心是白色不修改值
                }
                else if (lv_iCount == 5)
                {
                    // Mirror of the four-zero case: four nonzero cells, the centre plus a full
                    // outer edge, set the centre to 0.
                    if ( lv_iArray[1][1] != 0 )// 中心像素为白，则修改，否则不动
                    {
                        if ( lv_iArray[0][0] != 0 )//1，
                        {
                            if ( lv_iArray[0][1] != 0 )// 上面两点都是白的
                            {
                                if ( lv_iArray[0][2] != 0 )
                                {
                                    pm_pbtBinaryImg[y + 1][x + 1] = 0;
                                }
                            }
                            else
                            {
                                if ( lv_iArray[1][0] != 0 && lv_iArray[2][0] != 0 )
                                { //对应Fx
                                    pm_pbtBinaryImg[y + 1][x + 1] = 0;
                                }
                            }
                        }
                        else
                        {
                            if ( lv_iArray[2][2] != 0 )//周围（9）
                            {
                                if ( lv_iArray[1][2] != 0 )//周围（6）
                                {
                                    if ( lv_iArray[0][2] != 0 )//周围（3）
                                    {
                                        pm_pbtBinaryImg[y + 1][x + 1] = 0;
                                    }
                                }
                                else
                                {
                                    if ( lv_iArray[2][1] != 0 && lv_iArray[2][0] != 0 )//周围（8、7）
                                    {
                                        pm_pbtBinaryImg[y + 1][x + 1] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
                else if (lv_iCount == 8)//周围的像素点为8个黑点
                {
                    // The centre is the only nonzero cell.
                    if ( lv_iArray[1][1] != 0 )
                    {
                        pm_pbtBinaryImg[y + 1][x + 1] = 0;
                    }
                }
                else if (lv_iCount == 1)
                {
                    // The centre is the only zero cell.
                    if ( lv_iArray[1][1] == 0 )
                    {
                        pm_pbtBinaryImg[y + 1][x + 1] = -1;
                    }
                }
            }
        }
        return;
    }
}
