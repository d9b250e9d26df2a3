/*
 * A mutable pixel position with integer x and y coordinates.
 */
package LorleZo;

public class CPoint {
	public int x;
	public int y;

	public CPoint(int pm_iXPos, int pm_iYPos) {
		x = pm_iXPos;
		y = pm_iYPos;
	}
}
