/*
 * Grows an existing vertical or horizontal line outward from both ends, one row or column at a
 * time, following the slope returned by the line's GetAvgKVal. Each walk stops at the first
 * nonzero pixel or when the computed index leaves the image. Every zero pixel reached becomes a
 * new point, inserted before the start or appended after the end, so the list keeps its order
 * along the walked axis. The four methods differ only in axis and in the sign passed to
 * UCProcessImg's offset helpers.
 */
package LanreZa;

public class UCExpandLine {
	
	/**
	 * XOffsetPoint is applied with 1 to the line's own start and end objects before their
	 * coordinates are read, and with -1 to each point found.
	 */
	public static void ExpandVLine_LeftToRight(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight,UCVLine pm_pucVLine){
		UCPoint lv_pptStart = pm_pucVLine.GetStartPoint();
		UCPoint lv_pptEnd = pm_pucVLine.GetEndPoint();
		double lv_dbKVal = pm_pucVLine.GetAvgKVal();
		UCProcessImg.XOffsetPoint(lv_pptStart, 1, lv_dbKVal);
		UCProcessImg.XOffsetPoint(lv_pptEnd, 1, lv_dbKVal);
		int lv_iX = lv_pptStart.v_iXPos,lv_iY;
		int lv_iXIndex;
		// The offset starts at 0.5 and gains the slope per row, so the cast rounds the drift: with
		// slope 0.25 from x 50 the rows above give x 50, 49, 49, 49, 49. The cast truncates toward
		// zero, so with slope -0.25 x stays 50 for five rows and becomes 51 on the sixth.
		double lv_dbXOffset = 0.5;
		// The loop bounds keep y inside the image, so only x needs checking.
		for(lv_iY = lv_pptStart.v_iYPos-1;lv_iY >= 0;lv_iY--){
			lv_dbXOffset += lv_dbKVal;
			lv_iXIndex = lv_iX - (int)lv_dbXOffset;
			if((lv_iXIndex<0)||(lv_iXIndex >= pm_iImgWidth)){
				break;
			}
			if(pm_ppbtImgData[lv_iY][lv_iXIndex] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iXIndex;
				lv_pptBuf.v_iYPos = lv_iY;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.XOffsetPoint(lv_pptBuf, -1, lv_dbKVal);
				// Prepending means points found further up end up earlier in the list.
				pm_pucVLine.AddStartPoint(lv_pptBuf);
			}else{
				break;
			}
		}
		
		// The downward walk adds the drift instead of subtracting it, so both walks follow one
		// straight line through the ends.
		lv_dbXOffset = 0.5;
		lv_iX = lv_pptEnd.v_iXPos;
		for(lv_iY = lv_pptEnd.v_iYPos+1;lv_iY < pm_iImgHeight;lv_iY++){
			lv_dbXOffset += lv_dbKVal;
			lv_iXIndex = lv_iX + (int)lv_dbXOffset;
			if((lv_iXIndex<0)||(lv_iXIndex >= pm_iImgWidth)){
				break;
			}
			if(pm_ppbtImgData[lv_iY][lv_iXIndex] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iXIndex;
				lv_pptBuf.v_iYPos = lv_iY;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.XOffsetPoint(lv_pptBuf, -1, lv_dbKVal);
				pm_pucVLine.AddEndPoint(lv_pptBuf);
			}else{
				break;
			}
		}
	}
	
	/**
	 * Same walk as ExpandVLine_LeftToRight with the signs swapped: the ends get -1 and each point
	 * found gets +1.
	 */
	public static void ExpandVLine_RightToLeft(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight,UCVLine pm_pucVLine){
		UCPoint lv_pptStart = pm_pucVLine.GetStartPoint();
		UCPoint lv_pptEnd = pm_pucVLine.GetEndPoint();
		double lv_dbKVal = pm_pucVLine.GetAvgKVal();
		UCProcessImg.XOffsetPoint(lv_pptStart, -1, lv_dbKVal);
		UCProcessImg.XOffsetPoint(lv_pptEnd, -1, lv_dbKVal);
		int lv_iX = lv_pptStart.v_iXPos,lv_iY,lv_iXIndex;
		double lv_dbXOffset = 0.5;
		for(lv_iY = lv_pptStart.v_iYPos-1;lv_iY >= 0;lv_iY--){
			lv_dbXOffset += lv_dbKVal;
			lv_iXIndex = lv_iX - (int)lv_dbXOffset;
			if((lv_iXIndex<0)||(lv_iXIndex >= pm_iImgWidth)){
				break;
			}
			if(pm_ppbtImgData[lv_iY][lv_iXIndex] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iXIndex;
				lv_pptBuf.v_iYPos = lv_iY;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.XOffsetPoint(lv_pptBuf, 1, lv_dbKVal);
				pm_pucVLine.AddStartPoint(lv_pptBuf);
			}else{
				break;
			}
		}
		
		lv_dbXOffset = 0.5;
		lv_iX = lv_pptEnd.v_iXPos;
		for(lv_iY = lv_pptEnd.v_iYPos+1;lv_iY < pm_iImgHeight;lv_iY++){
			lv_dbXOffset += lv_dbKVal;
			lv_iXIndex = lv_iX + (int)lv_dbXOffset;
			if((lv_iXIndex<0)||(lv_iXIndex >= pm_iImgWidth)){
				break;
			}
			if(pm_ppbtImgData[lv_iY][lv_iXIndex] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iXIndex;
				lv_pptBuf.v_iYPos = lv_iY;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.XOffsetPoint(lv_pptBuf, 1, lv_dbKVal);
				pm_pucVLine.AddEndPoint(lv_pptBuf);
			}else{
				break;
			}
		}
	}
	

	/**
	 * Walks the columns left of the start and right of the end, placing y by the slope.
	 * YOffsetPoint is applied with +1 to the ends and -1 to the points found. UCHLine.GetAvgKVal
	 * returns 0 for ten or fewer points, which makes both walks flat.
	 */
	public static void ExpandHLine_TopToBottom(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight,UCHLine pm_pucHLine){
		UCPoint lv_pptStart = pm_pucHLine.GetStartPoint();
		UCPoint lv_pptEnd = pm_pucHLine.GetEndPoint();
		double lv_dbKVal = pm_pucHLine.GetAvgKVal();
		UCProcessImg.YOffsetPoint(lv_pptStart, 1, lv_dbKVal);
		UCProcessImg.YOffsetPoint(lv_pptEnd, 1, lv_dbKVal);
		int lv_iX,lv_iY = lv_pptStart.v_iYPos,lv_iYIndex;
		double lv_dbYOffset = 0.5;
		for(lv_iX = lv_pptStart.v_iXPos-1;lv_iX >= 0;lv_iX--){
			lv_dbYOffset += lv_dbKVal;
			lv_iYIndex = lv_iY - (int)lv_dbYOffset;
			if((lv_iYIndex<0)||(lv_iYIndex >= pm_iImgHeight)){
				break;
			}
			if(pm_ppbtImgData[lv_iYIndex][lv_iX] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iX;
				lv_pptBuf.v_iYPos = lv_iYIndex;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.YOffsetPoint(lv_pptBuf, -1, lv_dbKVal);
				pm_pucHLine.AddStartPoint(lv_pptBuf);
			}else{
				break;
			}
		}
		
		lv_dbYOffset = 0.5;
		lv_iY = lv_pptEnd.v_iYPos;
		// Appending while x rises keeps the list in ascending x.
		for(lv_iX = lv_pptEnd.v_iXPos+1;lv_iX < pm_iImgWidth;lv_iX++){
			lv_dbYOffset += lv_dbKVal;
			lv_iYIndex = lv_iY + (int)lv_dbYOffset;
			if((lv_iYIndex<0)||(lv_iYIndex >= pm_iImgHeight)){
				break;
			}
			if(pm_ppbtImgData[lv_iYIndex][lv_iX] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iX;
				lv_pptBuf.v_iYPos = lv_iYIndex;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.YOffsetPoint(lv_pptBuf, -1, lv_dbKVal);
				pm_pucHLine.AddEndPoint(lv_pptBuf);
			}else{
				break;
			}
		}
	}
	
	/**
	 * Same walk as ExpandHLine_TopToBottom with the signs swapped: the ends get -1 and the points
	 * found get +1.
	 */
	public static void ExpandHLine_BottomToTop(byte[][] pm_ppbtImgData,int pm_iImgWidth,int pm_iImgHeight,UCHLine pm_pucHLine){
		UCPoint lv_pptStart = pm_pucHLine.GetStartPoint();
		UCPoint lv_pptEnd = pm_pucHLine.GetEndPoint();
		double lv_dbKVal = pm_pucHLine.GetAvgKVal();
		UCProcessImg.YOffsetPoint(lv_pptStart, -1, lv_dbKVal);
		UCProcessImg.YOffsetPoint(lv_pptEnd, -1, lv_dbKVal);
		int lv_iX,lv_iY = lv_pptStart.v_iYPos,lv_iYIndex;
		double lv_dbYOffset = 0.5;
		for(lv_iX = lv_pptStart.v_iXPos-1;lv_iX >= 0;lv_iX--){
			lv_dbYOffset += lv_dbKVal;
			lv_iYIndex = lv_iY - (int)lv_dbYOffset;
			if((lv_iYIndex<0)||(lv_iYIndex >= pm_iImgHeight)){
				break;
			}
			if(pm_ppbtImgData[lv_iYIndex][lv_iX] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iX;
				lv_pptBuf.v_iYPos = lv_iYIndex;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.YOffsetPoint(lv_pptBuf, 1, lv_dbKVal);
				pm_pucHLine.AddStartPoint(lv_pptBuf);
			}else{
				break;
			}
		}
		
		lv_dbYOffset = 0.5;
		lv_iY = lv_pptEnd.v_iYPos;
		for(lv_iX = lv_pptEnd.v_iXPos+1;lv_iX < pm_iImgWidth;lv_iX++){
			lv_dbYOffset += lv_dbKVal;
			lv_iYIndex = lv_iY + (int)lv_dbYOffset;
			if((lv_iYIndex<0)||(lv_iYIndex >= pm_iImgHeight)){
				break;
			}
			if(pm_ppbtImgData[lv_iYIndex][lv_iX] == 0){
				UCPoint lv_pptBuf = new UCPoint();
				lv_pptBuf.v_iXPos = lv_iX;
				lv_pptBuf.v_iYPos = lv_iYIndex;
				lv_pptBuf.v_dbKVal = lv_dbKVal;
				UCProcessImg.YOffsetPoint(lv_pptBuf, 1, lv_dbKVal);
				pm_pucHLine.AddEndPoint(lv_pptBuf);
			}else{
				break;
			}
		}
	}

}
