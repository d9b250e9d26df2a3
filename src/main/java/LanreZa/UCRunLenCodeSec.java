package LanreZa;

/**
 * One run of UCRunLenCode: from its first pixel to the first pixel of the next run, black or
 * white.
 */
class UCRunLenCodeSec
{
	public UCPoint v_ptStart = new UCPoint();
	public UCPoint v_ptEnd = new UCPoint();
	public boolean v_bIsBlack = false;

	/**
	 * Length in pixels along the run, rounded to the nearest pixel.
	 */
	public int GetLength()
	{
		int lv_iXSub = v_ptEnd.v_iXPos - v_ptStart.v_iXPos;
		int lv_iYSub = v_ptEnd.v_iYPos - v_ptStart.v_iYPos;
		// Straight-line distance, so a run from (0,0) to (3,4) has length 5.
		return (int)(Math.sqrt(lv_iXSub * lv_iXSub + lv_iYSub * lv_iYSub) + 0.5);
	}
}
