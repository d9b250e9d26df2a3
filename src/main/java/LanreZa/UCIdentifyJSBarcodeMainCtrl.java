/*
 * Decodes a square two-dimensional code from an 8-bit grayscale buffer and records where its four
 * corners lie. IdentifyJSBarcode converts and binarizes the image, then asks UCMarginArray for
 * candidate areas. For each area it crops a padded region and runs ProcessByMA, first on the
 * binary crop, then on two gray-threshold crops, then on two UCZBinary crops. ProcessByMA samples
 * a module grid through the area's corners under each allowed orientation and passes it to
 * UCRecombinationTChar. The working image, version, block count, grid and result live in fields
 * that one method writes and the next reads, so calls on one instance must not overlap.
 */
package LanreZa;

import LorleZo.CRect;
import LorleZo.UCSDCodeDef;
import LorleZo.UCRecombinationTChar;

import SelreLin.DefaultGridSampler;
import SelreLin.UCGrayThreshold;
import SelreLin.UCZBinary;

public class UCIdentifyJSBarcodeMainCtrl {
	/**
	 * Threshold scales tried in this order by both fallback passes, so the unscaled threshold is
	 * always attempted first.
	 */
	private static final double sv_dbScale[] = {1.0, 0.95};	
	
	private UCRecombinationTChar v_ucRT = new UCRecombinationTChar();
	private UCMarginArray v_ucMarginArray = new UCMarginArray();
	private DefaultGridSampler v_ucSGS = new DefaultGridSampler();
	private UCPoint v_ptLeftTop = new UCPoint();
	private UCPoint v_ptRightTop = new UCPoint();
	private UCPoint v_ptRightBottom = new UCPoint();
	private UCPoint v_ptLeftBottom = new UCPoint();
	private int v_iVersion;
	/**
	 * Modules per side, always derived as (v_iVersion-1)*SD_STEP_MODULE_SIZE+SD_MIN_MODULE_SIZE or
	 * stepped by SD_STEP_MODULE_SIZE together with v_iVersion.
	 */
	private int v_iBlockCount;
	private int v_iImgWidth;
	private int v_iImgHeight;
	/**
	 * Image that ProcessByMA samples; replaced for every area and every fallback pass, indexed
	 * [row][column].
	 */
	private byte [][]v_pbtImgData;
	private int v_iMinDefVersion;
	private int v_iMinDefCount;
	/**
	 * Most recent sampled grid; NeedResetVersion reads its version information.
	 */
	private int v_piSGSImg[][];
	/**
	 * Filled by ReadVersionInfo; GetMinDefVersion reads indices 0 to 7 as four (version, count)
	 * pairs.
	 */
	private int v_iaVersionAndDef[] = new int[10];
	private String v_strIdentifyVal;
	private UCGrayThreshold v_ucGrayThreshold = new UCGrayThreshold();
	
	/**
	 * Picks the pair with the smallest count, keeping the first on ties because the test is
	 * strict. For example pairs (2,5),(3,1),(4,4),(5,7) give count 1 and version 3. When every
	 * count is 3 or more, v_iMinDefVersion becomes -1.
	 */
	private boolean GetMinDefVersion(int pm_piDefAndVersion[])
	{
		boolean lv_bValid = true;
		v_iMinDefCount = 0x0fffffff;
		int lv_iErrorCount = 0;

		for (int lv_iIndex = 0; lv_iIndex < 8; lv_iIndex += 2)
		{
			if (pm_piDefAndVersion[lv_iIndex+1] < v_iMinDefCount)
			{
				v_iMinDefCount = pm_piDefAndVersion[lv_iIndex+1];
				v_iMinDefVersion = pm_piDefAndVersion[lv_iIndex];
			}
			if (pm_piDefAndVersion[lv_iIndex+1] >= 3)
				lv_iErrorCount++;
		}

		if (v_iMinDefCount >= 3)
		{
			if (lv_iErrorCount == 4)
				v_iMinDefVersion = -1;
			else
				lv_bValid = false;
		}

		return lv_bValid;
	}
	
	/**
	 * Returns true only when v_iVersion and v_iBlockCount were changed, telling the caller to
	 * sample again with the new size.
	 */
	private boolean NeedResetVersion(UCMarginArea pm_pucMA)
	{
		boolean lv_bReset = false;
		if (v_piSGSImg == null)
			return false;
		
		UCReadVersionInfo.ReadVersionInfo(v_piSGSImg, v_iaVersionAndDef);
		if (GetMinDefVersion(v_iaVersionAndDef))
		{
			/* Reset version & need re-sample image */
			if(v_iMinDefVersion != -1)
			{
				// The version read from the grid is one below v_iVersion's numbering: a read 3
				// becomes 4, and if v_iVersion was 5 it drops to 4 with block count 3*step+min.
				v_iMinDefVersion++;
				if (v_iMinDefVersion != v_iVersion)
				{
					v_iVersion = v_iMinDefVersion;
					v_iBlockCount = (v_iVersion-1)*UCSDCodeDef.SD_STEP_MODULE_SIZE+UCSDCodeDef.SD_MIN_MODULE_SIZE;
					lv_bReset = true;
				}
			}
			else
			{
				// With no reliable reading, the next larger version is assumed, growing the grid
				// by one step.
				v_iVersion++;
				v_iBlockCount += UCSDCodeDef.SD_STEP_MODULE_SIZE;
				lv_bReset = true;
			}
		}
		
		return lv_bReset;
	}
	
	/**
	 * The offsets are the crop's left and top, so the full-image corner points can be mapped into
	 * v_pbtImgData. A version changed by NeedResetVersion stays in force for the orientations
	 * tried later in the same call.
	 */
	private boolean ProcessByMA(UCMarginArea pm_pucMA, int pm_iXOffset, int pm_iYOffset)
	{
		boolean lv_bA0 = false;
		boolean lv_bA90 = false;
		boolean lv_bA270 = false;
		boolean lv_bA180 = false;

		v_iVersion = pm_pucMA.GetPossibleVersion();
		if (v_iVersion > 0)
		{
			UCPoint lv_ptLeftTop = pm_pucMA.GetLeftTopCrossPoint().Clone();
			UCPoint lv_ptRightTop = pm_pucMA.GetRightTopCrossPoint().Clone();
			UCPoint lv_ptRightBottom = pm_pucMA.GetRightBottomCrossPoint().Clone();
			UCPoint lv_ptLeftBottom = pm_pucMA.GetLeftBottomCrossPoint().Clone();
			
			// A corner at (120,80) with the crop starting at (90,50) becomes (30,30) in the
			// cropped image.
			lv_ptLeftTop.Offset(-pm_iXOffset, -pm_iYOffset);
			lv_ptRightTop.Offset(-pm_iXOffset, -pm_iYOffset);
			lv_ptRightBottom.Offset(-pm_iXOffset, -pm_iYOffset);
			lv_ptLeftBottom.Offset(-pm_iXOffset, -pm_iYOffset);

			v_iBlockCount = (v_iVersion-1)*UCSDCodeDef.SD_STEP_MODULE_SIZE+UCSDCodeDef.SD_MIN_MODULE_SIZE;
			// The first pass tries each orientation the area reports with the true argument.
			if(pm_pucMA.Is0Angle(true))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom);
				// The grid was sampled at the old block count, so it is sampled again at the new
				// size before decoding.
				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom);
				}

				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;

				// Marks this orientation as tried, so the second pass skips it.
				lv_bA0 = true;
			}

			if(pm_pucMA.Is90Angle(true))
			{
				// Rotating the corner order starts the grid at a different corner: 90 degrees
				// begins at the left bottom, 180 at the right bottom, 270 at the right top.
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom);
				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom);
				}

				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;

				lv_bA90 = true;
			}

			if(pm_pucMA.Is180Angle(true))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop);
				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop);
				}
				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;

				lv_bA180 = true;
			}

			if(pm_pucMA.Is270Angle(true))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop);

				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop);
				}

				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;

				lv_bA270 = true;
			}

			// The second pass asks the same orientation tests with false and repeats only the
			// orientations the first pass did not try.
			if (lv_bA0 == false && pm_pucMA.Is0Angle(false))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom);

				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom);
				}

				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;
			}

			if (lv_bA90 == false && pm_pucMA.Is90Angle(false))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom);

				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop,lv_ptRightBottom);
				}				
				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;
			}

			if (lv_bA180 == false && pm_pucMA.Is180Angle(false))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop);

				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop,lv_ptRightTop);
				}
				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;
			}

			if (lv_bA270 == false && pm_pucMA.Is270Angle(false))
			{
				v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,v_iBlockCount,v_iBlockCount,
						lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop);

				if (NeedResetVersion(pm_pucMA))
				{
					v_piSGSImg = v_ucSGS.GetGridData(v_pbtImgData,
							v_iBlockCount,v_iBlockCount,
							lv_ptRightTop,lv_ptRightBottom,lv_ptLeftBottom,lv_ptLeftTop);
				}

				v_strIdentifyVal = v_ucRT.GetStrByGridImg(v_piSGSImg);
				if (v_strIdentifyVal != null)
					return true;
			}
		}

		// Also reached when GetPossibleVersion gives zero or less, since no grid is sampled then.
		return false;
	}

	/**
	 * Copies the area's corner points in full-image coordinates, not crop coordinates, into the
	 * fields the getters return.
	 */
	private void SetVertexByMA(UCMarginArea pm_pucMA)
	{
		v_ptLeftTop.Clone(pm_pucMA.GetLeftTopCrossPoint());
		v_ptRightTop.Clone(pm_pucMA.GetRightTopCrossPoint());
		v_ptRightBottom.Clone(pm_pucMA.GetRightBottomCrossPoint());
		v_ptLeftBottom.Clone(pm_pucMA.GetLeftBottomCrossPoint());
	}

	/**
	 * Expects an 8-bit buffer of pm_iImgWidth*pm_iImgHeight pixels and returns the decoded text or
	 * null.
	 */
	public String IdentifyJSBarcode(byte[] pm_pbtImgData,int pm_iImgWidth,int pm_iImgHeight)
	{
		//Init vertex
		v_ptLeftTop.v_iXPos = -1;
		v_ptLeftTop.v_iYPos = -1;
		v_ptRightTop.v_iXPos = -1;
		v_ptRightTop.v_iYPos = -1;
		v_ptRightBottom.v_iXPos = -1;
		v_ptRightBottom.v_iYPos = -1;
		v_ptLeftBottom.v_iXPos = -1;
		v_ptLeftBottom.v_iYPos = -1;
		
		v_pbtImgData = new byte[pm_iImgHeight][pm_iImgWidth];
	
		UCConvertImg.Convert8BitsImgToByteArray(pm_pbtImgData,pm_iImgWidth,pm_iImgHeight,v_pbtImgData);
		
		//Save image data before binary.
		byte lv_pbtBakSrcImg[][] = UCGrayThreshold.Clone2D(v_pbtImgData);
		// Gray copies are taken before BinaryImg and the smoothing step overwrite v_pbtImgData in
		// place. lv_pbtBakSrcImg feeds the last fallback, and lv_pbtGrayImg feeds the margin search
		// and the threshold pass.
		byte lv_pbtGrayImg[][] = UCGrayThreshold.Clone2D(v_pbtImgData);

		// Binarizes and smooths v_pbtImgData in place, which is why the gray copies above must be
		// taken first.
		UCBinary.BinaryImg(v_pbtImgData);
		UCSmothBinaryImg.Process(v_pbtImgData);
		
		//Save image data after binary.
		byte lv_pbtBakBinary[][] = UCGrayThreshold.Clone2D(v_pbtImgData);
		v_iImgWidth = pm_iImgWidth;
		v_iImgHeight = pm_iImgHeight;
		
		// The margin search takes the gray and the binary image.
		v_ucMarginArray.SetMarginArray(lv_pbtGrayImg,v_pbtImgData,v_iImgWidth,v_iImgHeight);
		int lv_iCount = v_ucMarginArray.GetMarginAreaCount();
		// Cleared so a result from an earlier call cannot leak into this one.
		v_strIdentifyVal = null;
		for (int lv_iIndex = 0; lv_iIndex < lv_iCount; lv_iIndex++)
		{
			UCMarginArea lv_pucMA = v_ucMarginArray.GetMarginArea(lv_iIndex);
			if (lv_pucMA != null)
			{
				CRect lv_rectArea = lv_pucMA.getMarginArea();

				// Pads the area by 10 pixels on each side, so corners on the border stay inside
				// the crop; left and top then serve as the offsets.
				lv_rectArea.left -= 10;
				lv_rectArea.right += 10;
				lv_rectArea.top -= 10;
				lv_rectArea.bottom += 10;
				
				v_pbtImgData = UCProcessImg.GetAreaImg(lv_pbtBakBinary, lv_rectArea);
				// Width and height are read back from the crop itself.
				v_iImgWidth = v_pbtImgData[0].length;
				v_iImgHeight = v_pbtImgData.length;

				if (ProcessByMA(lv_pucMA, lv_rectArea.left, lv_rectArea.top))
				{
					SetVertexByMA(lv_pucMA);
					return v_strIdentifyVal;
				}

				// First fallback: threshold the gray crop at each scale in sv_dbScale.
				byte lv_pbtCropImg[][] = UCProcessImg.GetAreaImg(lv_pbtGrayImg,lv_rectArea);
				v_ucGrayThreshold.SetGrayImg(lv_pbtCropImg);
				for (int i = 0; i < sv_dbScale.length; i++)
				{
					v_ucGrayThreshold.SetThresholdScale(sv_dbScale[i]);
					v_iImgWidth = v_ucGrayThreshold.width();
					v_iImgHeight = v_ucGrayThreshold.height();
					v_pbtImgData = v_ucGrayThreshold.getThreshold();
					if (ProcessByMA(lv_pucMA, lv_rectArea.left, lv_rectArea.top))
					{
						SetVertexByMA(lv_pucMA);
						return v_strIdentifyVal;
					}
				}

				// Last fallback: binarize the gray copy taken before binarization with UCZBinary
				// at each scale.
				lv_pbtCropImg = UCProcessImg.GetAreaImg(lv_pbtBakSrcImg,lv_rectArea);
				for (int i = 0; i < sv_dbScale.length; i++)
				{
					v_pbtImgData = UCZBinary.GetBinarizer(lv_pbtCropImg, sv_dbScale[i]);
					v_iImgWidth = v_pbtImgData[0].length;
					v_iImgHeight = v_pbtImgData.length;
					if (ProcessByMA(lv_pucMA, lv_rectArea.left, lv_rectArea.top))
					{
						SetVertexByMA(lv_pucMA);
						return v_strIdentifyVal;
					}
				}
			}
		}
		
		// Reached when no area decodes under any image variant; the corner fields keep -1.
		return null;
	}

	/**
	 * The getters return the stored field objects, so a caller that changes them changes this
	 * instance's state.
	 */
	public UCPoint GetLeftTopPos() {
		return v_ptLeftTop;
	}

	public UCPoint GetRightTopPos() {
		return v_ptRightTop;
	}

	public UCPoint GetRightBottomPos() {
		return v_ptRightBottom;
	}

	public UCPoint GetLeftBottomPos() {
		return v_ptLeftBottom;
	}

	/**
	 * Reports the error level from UCRecombinationTChar, which reflects its most recent decode.
	 */
	public int GetErrorLevel()
	{
		return v_ucRT.ErrorLevel();
	}
}
