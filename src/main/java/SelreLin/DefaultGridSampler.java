package SelreLin;

import com.google.zxing.common.PerspectiveTransform;

import LanreZa.UCPoint;

/**
 * Reads the module grid of a symbol from a binary image (0 is black) by perspective sampling,
 * the transform being zxing core's.
 */
public class DefaultGridSampler {

	public DefaultGridSampler() { }

	/**
	 * The four points are the outer corner pixels of the symbol, clockwise from the corner that
	 * becomes grid[0][0]. Each module is read at its centre. Returns grid[row][column] with 0 for
	 * a dark module and 0xff for a light one, or null when a module centre falls outside the
	 * image.
	 */
	public int[][] GetGridData(byte[][] pm_ppbtImgData, int pm_iDimX, int pm_iDimY,
			UCPoint pm_ptLeftTop, UCPoint pm_ptRightTop, UCPoint pm_ptRightBottom, UCPoint pm_ptLeftBottom) {
		// The image is indexed [y][x], so the width is the length of a row.
		int lv_iImgWidth = pm_ppbtImgData[0].length;
		int lv_iImgHeight = pm_ppbtImgData.length;

		// Maps grid units, where module (c, r) spans c to c+1 and r to r+1, onto the corner
		// pixels.
		PerspectiveTransform lv_ucTransform = PerspectiveTransform.quadrilateralToQuadrilateral(
				0, 0, pm_iDimX, 0, pm_iDimX, pm_iDimY, 0, pm_iDimY,
				pm_ptLeftTop.v_iXPos, pm_ptLeftTop.v_iYPos,
				pm_ptRightTop.v_iXPos, pm_ptRightTop.v_iYPos,
				pm_ptRightBottom.v_iXPos, pm_ptRightBottom.v_iYPos,
				pm_ptLeftBottom.v_iXPos, pm_ptLeftBottom.v_iYPos);

		int[][] lv_piGrid = new int[pm_iDimY][pm_iDimX];
		float[] lv_pfPoints = new float[2 * pm_iDimX];
		for (int lv_iRow = 0; lv_iRow < pm_iDimY; lv_iRow++) {
			for (int lv_iCol = 0; lv_iCol < pm_iDimX; lv_iCol++) {
				// Column 2 is sampled at x = 2.5 in grid units, the middle of the module.
				lv_pfPoints[2 * lv_iCol] = lv_iCol + 0.5f;
				lv_pfPoints[2 * lv_iCol + 1] = lv_iRow + 0.5f;
			}
			// There is one transform call per row, and it overwrites the reused array in place.
			lv_ucTransform.transformPoints(lv_pfPoints);
			for (int lv_iCol = 0; lv_iCol < pm_iDimX; lv_iCol++) {
				float lv_fX = lv_pfPoints[2 * lv_iCol];
				float lv_fY = lv_pfPoints[2 * lv_iCol + 1];
				// A NaN from a degenerate quadrilateral fails these tests too.
				if (!(lv_fX >= 0 && lv_fX < lv_iImgWidth && lv_fY >= 0 && lv_fY < lv_iImgHeight)) {
					return null;
				}
				// The casts truncate, which for these non-negative values picks the pixel
				// containing the point.
				lv_piGrid[lv_iRow][lv_iCol] = pm_ppbtImgData[(int) lv_fY][(int) lv_fX] == 0 ? 0 : 0xff;
			}
		}
		return lv_piGrid;
	}
}
