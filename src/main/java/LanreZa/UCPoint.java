package LanreZa;

/**
 * An image position in pixels. v_dbKVal carries the slope of the line the point belongs to
 * (dx per dy on vertical lines, dy per dx on horizontal ones).
 */
public class UCPoint
{
	public int v_iXPos;
	public int v_iYPos;
	/**
	 * This is 0 on a new point and only carries a value for points taken from a line.
	 */
	public double v_dbKVal;

	public UCPoint()
	{
	}

	/**
	 * Returns a new point with the same position and slope.
	 */
	public UCPoint Clone()
	{
		UCPoint lv_ptRet = new UCPoint();
		lv_ptRet.Clone(this);
		return lv_ptRet;
	}

	/**
	 * Copies position and slope from pm_ptSrc into this point.
	 */
	public void Clone(UCPoint pm_ptSrc)
	{
		v_iXPos = pm_ptSrc.v_iXPos;
		v_iYPos = pm_ptSrc.v_iYPos;
		v_dbKVal = pm_ptSrc.v_dbKVal;
	}

	/**
	 * Moves the position only; the slope is kept.
	 */
	public void Offset(int pm_iXOffset, int pm_iYOffset)
	{
		v_iXPos += pm_iXOffset;
		v_iYPos += pm_iYOffset;
	}
}
