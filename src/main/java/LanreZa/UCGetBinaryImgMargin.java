/*
 * Marks zero pixels as -1 in place, scanning rows or columns in one of four directions. A zero
 * pixel keeps its value only when the run of nonzero pixels just before it, in scan order, is at
 * least the minimum. Because -1 is nonzero, later passes count marked pixels as part of a run, so
 * the order of the passes matters.
 */
package LanreZa;

public class UCGetBinaryImgMargin {
	
	void MarginImg_LeftToRight(byte[][] pm_pbtImgData,int pm_iImgWidth,int pm_iImgHeight,int pm_iMinSpace)
	{
		int lv_iXPos,lv_iYPos;
		for(lv_iYPos = 0;lv_iYPos < pm_iImgHeight;lv_iYPos++){
			// The run restarts for each row, so a leading zero pixel is marked whenever the
			// minimum is above 0. With minimum 3, row 1 1 0 1 1 1 1 0 0 marks indices 2 and 8 and
			// leaves 7 at 0.
			int lv_iWhiteCount = 0;
			for(lv_iXPos = 0;lv_iXPos < pm_iImgWidth;lv_iXPos++){
				if(pm_pbtImgData[lv_iYPos][lv_iXPos] != 0){
					lv_iWhiteCount++;
				}else{
					if(lv_iWhiteCount < pm_iMinSpace){
						pm_pbtImgData[lv_iYPos][lv_iXPos] = -1;
					}
					lv_iWhiteCount = 0;
				}
			}
		}
	}
	
	void MarginImg_RightToLeft(byte[][] pm_pbtImgData,int pm_iImgWidth,int pm_iImgHeight,int pm_iMinSpace)
	{
		int lv_iXPos,lv_iYPos;
		for(lv_iYPos = 0;lv_iYPos < pm_iImgHeight;lv_iYPos++){
			int lv_iWhiteCount = 0;
			for(lv_iXPos = pm_iImgWidth-1;lv_iXPos >= 0;lv_iXPos--){
				if(pm_pbtImgData[lv_iYPos][lv_iXPos] != 0){
					lv_iWhiteCount++;
				}else{
					if(lv_iWhiteCount < pm_iMinSpace){
						pm_pbtImgData[lv_iYPos][lv_iXPos] = -1;
					}
					lv_iWhiteCount = 0;
				}
			}
		}
	}
	
	void MarginImg_TopToBottom(byte[][] pm_pbtImgData,int pm_iImgWidth,int pm_iImgHeight,int pm_iMinSpace)
	{
		int lv_iXPos,lv_iYPos;
		for(lv_iXPos = 0;lv_iXPos < pm_iImgWidth;lv_iXPos++){
			int lv_iWhiteCount = 0;
			for(lv_iYPos = 0;lv_iYPos < pm_iImgHeight;lv_iYPos++){
				if(pm_pbtImgData[lv_iYPos][lv_iXPos] != 0){
					lv_iWhiteCount++;
				}else{
					if(lv_iWhiteCount < pm_iMinSpace){
						pm_pbtImgData[lv_iYPos][lv_iXPos] = -1;
					}
					lv_iWhiteCount = 0;
				}
			}
		}
	}
	
	void MarginImg_BottomToTop(byte[][] pm_pbtImgData,int pm_iImgWidth,int pm_iImgHeight,int pm_iMinSpace)
	{
		int lv_iXPos,lv_iYPos;
		for(lv_iXPos = 0;lv_iXPos < pm_iImgWidth;lv_iXPos++){
			int lv_iWhiteCount = 0;
			for(lv_iYPos = pm_iImgHeight-1;lv_iYPos >= 0;lv_iYPos--){
				if(pm_pbtImgData[lv_iYPos][lv_iXPos] != 0){
					lv_iWhiteCount++;
				}else{
					if(lv_iWhiteCount < pm_iMinSpace){
						pm_pbtImgData[lv_iYPos][lv_iXPos] = -1;
					}
					lv_iWhiteCount = 0;
				}
			}
		}
	}

}
