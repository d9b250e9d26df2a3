/*
 * Static helpers fill or copy ranges of int and byte arrays. Each returns true when it acted, and
 * false when an array is null or, for the copies, when the range does not fit. The one-dimensional
 * fills clip the requested range to the array instead of rejecting it. The copies check every
 * bound first and then hand the whole range to System.arraycopy, so a copy that returns false
 * leaves the destination untouched.
 */
package LorleZo;

public class CMemory {
    /**
     * The range is clipped: with length 10, pos -2 and len 5 the loop writes indexes 0 to 2, and a
     * range lying wholly outside the array still returns true after writing nothing.
     */
    public static boolean Fill(int[] array, int pos, int len, int val) {
        boolean ret = false;
        if (array != null) {
            int begin = Math.max(0, pos);
            int end = Math.min(array.length, pos + len);
            for (int index = begin; index < end; index++) {
                array[index] = val;
            }
            ret = true;
        }
        return ret;
    }

    public static boolean Fill(int[][] array, int val) {
        boolean ret = false;
        if (array != null) {
            // Every row is taken to be as long as the first row, whose length sets the column
            // count for all rows.
            int width = array[0].length;
            int height = array.length;
            int row, column;
            for (row = 0; row < height; row++) {
                for (column = 0; column < width; column++) {
                    array[row][column] = val;
                }
            }
            ret = true;
        }
        return ret;
    }

    public static boolean Fill(byte[] array, int pos, int len, byte val) {
        boolean ret = false;
        if (array != null) {
            int begin = Math.max(0, pos);
            int end = Math.min(array.length, pos + len);
            for (int index = begin; index < end; index++) {
                array[index] = val;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Only the low eight bits of val are stored, so 0x1FF writes the same byte as 0xFF.
     */
    public static boolean Fill(byte[] array, int pos, int len, int val) {
        boolean ret = false;
        if (array != null) {
            int begin = Math.max(0, pos);
            int end = Math.min(array.length, pos + len);
            for (int index = begin; index < end; index++) {
                array[index] = (byte) (val & 0xFF);
            }
            ret = true;
        }
        return ret;
    }

    public static boolean Copy(int[] dst_array, int dst_pos, int[] src_array, int src_pos, int len) {
        boolean ret = false;
        if ((dst_array != null) && (src_array != null)) {
            int dst_array_len = dst_array.length;
            int src_array_len = src_array.length;
            // A negative length or position, or a range running past the end of either array,
            // yields false without copying anything.
            if ((len >= 0) && (dst_pos >= 0) && ((dst_pos + len) <= dst_array_len) && (src_pos >= 0) &&
                    ((src_pos + len) <= src_array_len)) {
                System.arraycopy(src_array, src_pos, dst_array, dst_pos, len);
                ret = true;
            }
        }
        return ret;
    }

    public static boolean Copy(byte[] dst_array, int dst_pos, byte[] src_array, int src_pos, int len) {
        boolean ret = false;
        if ((dst_array != null) && (src_array != null)) {
            int dst_array_len = dst_array.length;
            int src_array_len = src_array.length;
            if ((len >= 0) && (dst_pos >= 0) && ((dst_pos + len) <= dst_array_len) && (src_pos >= 0) &&
                    ((src_pos + len) <= src_array_len)) {
                System.arraycopy(src_array, src_pos, dst_array, dst_pos, len);
                ret = true;
            }
        }
        return ret;
    }
}
