package LanreZa;

import java.util.ArrayList;

import SelreLin.UCGrayThreshold;

/**
 * Finds the candidate symbols of an image. Each candidate is a UCMarginArea framed by four edge
 * lines: a left edge (black after white, scanning left to right), a top edge, a right edge and
 * a bottom edge.
 */
class UCMarginArray
{
	/**
	 * White pixels needed before a black pixel for it to count as an edge.
	 */
	private static final int CONST_MIN_SPACE = 3;

	private ArrayList<UCMarginArea> v_alMarginArea = new ArrayList<UCMarginArea>();
	private UCGetBinaryImgMargin v_ucBinaryImgMargin = new UCGetBinaryImgMargin();
	private UCVLineArray v_ucLeftLineArray = new UCVLineArray();
	private UCVLineArray v_ucRightLineArray = new UCVLineArray();
	private UCHLineArray v_ucTopLineArray = new UCHLineArray();
	private UCHLineArray v_ucBottomLineArray = new UCHLineArray();

	/**
	 * Replaces the candidates with those of this image. The edge images are made from copies of
	 * the smoothed binary image (0 is black), and the lines are grown and checked on that image
	 * itself. A left line starts each candidate; the top, right and bottom lines are picked from
	 * it in that order (UCMarginArea.SetRightLine). The corners are trimmed and their colours
	 * read on a plain binary of the gray image, because UCSmothBinaryImg clears the outer pixel of
	 * a dark top-right corner. Candidates without all four lines, without corners, or with a
	 * corner outside the image are dropped. Neither input is changed; the caller keeps both.
	 */
	public void SetMarginArray(byte[][] pm_ppbtGrayImgData, byte[][] pm_ppbtBinaryImgData, int pm_iImgWidth, int pm_iImgHeight)
	{
		// Candidates from an earlier image would otherwise stay in the list.
		v_alMarginArea.clear();

		// Each pass gets its own copy because the MarginImg_* call writes its edge image into the
		// array it is given, while pm_ppbtBinaryImgData stays the image the lines are grown and
		// checked on.
		byte[][] lv_ppbtMarginImg = UCGrayThreshold.Clone2D(pm_ppbtBinaryImgData);
		v_ucBinaryImgMargin.MarginImg_LeftToRight(lv_ppbtMarginImg, pm_iImgWidth, pm_iImgHeight, CONST_MIN_SPACE);
		v_ucLeftLineArray.ProcessByLeftToRightMarginImg(lv_ppbtMarginImg, pm_ppbtBinaryImgData, pm_iImgWidth, pm_iImgHeight);

		lv_ppbtMarginImg = UCGrayThreshold.Clone2D(pm_ppbtBinaryImgData);
		v_ucBinaryImgMargin.MarginImg_RightToLeft(lv_ppbtMarginImg, pm_iImgWidth, pm_iImgHeight, CONST_MIN_SPACE);
		v_ucRightLineArray.ProcessByRightToLeftMarginImg(lv_ppbtMarginImg, pm_ppbtBinaryImgData, pm_iImgWidth, pm_iImgHeight);

		lv_ppbtMarginImg = UCGrayThreshold.Clone2D(pm_ppbtBinaryImgData);
		v_ucBinaryImgMargin.MarginImg_TopToBottom(lv_ppbtMarginImg, pm_iImgWidth, pm_iImgHeight, CONST_MIN_SPACE);
		v_ucTopLineArray.ProcessByTopToBottomMarginImg(lv_ppbtMarginImg, pm_ppbtBinaryImgData, pm_iImgWidth, pm_iImgHeight);

		lv_ppbtMarginImg = UCGrayThreshold.Clone2D(pm_ppbtBinaryImgData);
		v_ucBinaryImgMargin.MarginImg_BottomToTop(lv_ppbtMarginImg, pm_iImgWidth, pm_iImgHeight, CONST_MIN_SPACE);
		v_ucBottomLineArray.ProcessByBottomToTopMarginImg(lv_ppbtMarginImg, pm_ppbtBinaryImgData, pm_iImgWidth, pm_iImgHeight);

		// Cloned so the caller's gray image keeps its values.
		byte[][] lv_ppbtCornerImg = UCGrayThreshold.Clone2D(pm_ppbtGrayImgData);
		UCBinary.BinaryImg(lv_ppbtCornerImg);

		// There is one candidate per left line, and all candidates pick from the same top, right
		// and bottom line arrays.
		int lv_iCount = v_ucLeftLineArray.GetVLineCount();
		for (int lv_iIndex = 0; lv_iIndex < lv_iCount; lv_iIndex++)
		{
			UCMarginArea lv_pucMA = new UCMarginArea();
			lv_pucMA.SetLeftLine(v_ucLeftLineArray.GetVLine(lv_iIndex));
			// && stops at the first step that fails, so a line is only picked once the lines
			// before it are set, and corners are only read for a full frame.
			if (lv_pucMA.SetTopLine(v_ucTopLineArray)
					&& lv_pucMA.SetRightLine(v_ucRightLineArray)
					&& lv_pucMA.SetBottomLine(v_ucBottomLineArray)
					&& lv_pucMA.GetVertex(lv_ppbtCornerImg, pm_iImgWidth, pm_iImgHeight)
					&& !lv_pucMA.CanDeleteMarginArea(pm_iImgWidth, pm_iImgHeight))
			{
				v_alMarginArea.add(lv_pucMA);
			}
		}
	}

	public int GetMarginAreaCount()
	{
		return v_alMarginArea.size();
	}

	/**
	 * Returns null for an index out of range.
	 */
	public UCMarginArea GetMarginArea(int pm_iIndex)
	{
		if (pm_iIndex < 0 || pm_iIndex >= v_alMarginArea.size())
			return null;
		return v_alMarginArea.get(pm_iIndex);
	}
}
