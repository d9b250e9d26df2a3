/*
 * Holds an axis-aligned rectangle as four public edges, with right and bottom treated as
 * exclusive, and answers size, containment and emptiness queries. IntersectRect and UnionRect
 * overwrite this rectangle from two others and report whether the result has positive area.
 */
package LorleZo;

public class CRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public CRect(int l, int t, int r, int b) {
        this.left = l;
        this.top = t;
        this.right = r;
        this.bottom = b;
    }

    public int Width() {
        return (right - left);
    }

    public int Height() {
        return (bottom - top);
    }

    CPoint CenterPoint() {
        // Integer division truncates, so a width of 5 starting at left 0 gives a centre x of 2.
        return new CPoint(left + Width() / 2, top + Height() / 2);
    }

    boolean IsRectEmpty() {
        // A zero or negative width or height counts as empty.
        return (right <= left) || (bottom <= top);
    }

    /**
     * Returns true only when all four edges are zero.
     */
    boolean IsRectNull() {
        return (left == 0) && (right == 0) && (top == 0) && (bottom == 0);
    }

    boolean PtInRect(CPoint point) {
        // Left and top edges count as inside and right and bottom as outside, so point (10,10) is
        // not in (0,0,10,10).
        return (point.x >= left) && (point.x < right) && (point.y >= top) && (point.y < bottom);
    }

    void SetRect(int x1, int y1, int x2, int y2) {
        left = x1;
        top = y1;
        right = x2;
        bottom = y2;
    }

    void SetRectEmpty() {
        right = left;
        bottom = top;
    }

    void OffsetRect(int x, int y) {
        left += x;
        right += x;
        top += y;
        bottom += y;
    }

    public boolean IntersectRect(CRect lpRect1, CRect lpRect2) {
        left = Math.max(lpRect1.left, lpRect2.left);
        top = Math.max(lpRect1.top, lpRect2.top);
        right = Math.min(lpRect1.right, lpRect2.right);
        bottom = Math.min(lpRect1.bottom, lpRect2.bottom);
        // The edges are stored even when the overlap is empty; (0,0,10,10) with (5,5,20,20) gives
        // (5,5,10,10) and true.
        return (left < right) && (top < bottom);
    }

    public boolean UnionRect(CRect lpRect1, CRect lpRect2) {
        left = Math.min(lpRect1.left, lpRect2.left);
        top = Math.min(lpRect1.top, lpRect2.top);
        right = Math.max(lpRect1.right, lpRect2.right);
        bottom = Math.max(lpRect1.bottom, lpRect2.bottom);
        return (left < right) && (top < bottom);
    }

    public CRect Clone() {
        return new CRect(left, top, right, bottom);
    }

    boolean equalTo(CRect rect) {
        return (left == rect.left) && (right == rect.right) && (top == rect.top) && (bottom == rect.bottom);
    }
}
