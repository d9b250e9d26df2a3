/*
 * Maps 5-bit values to 15-bit codewords through a fixed table, and maps codewords back by nearest
 * match. EnCode reads a table row directly. Decode scans all 32 rows and picks the codeword with
 * the fewest differing bits, using numBitsDiffering for the count. Both pass their result out
 * through element 0 of a caller-supplied array.
 */
package LorleZo;

public class UCBCH15_5 {
    // Each entry: {15-bit codeword, 5-bit data value}
    private static final int[][] INFO_DECODE_LOOKUP = {{21522, 0},
            {20773, 1},
            {24188, 2},
            {23371, 3},
            {17913, 4},
            {16590, 5},
            {20375, 6},
            {19104, 7},
            {30660, 8},
            {29427, 9},
            {32170, 10},
            {30877, 11},
            {26159, 12},
            {25368, 13},
            {27713, 14},
            {26998, 15},
            {5769, 16},
            {5054, 17},
            {7399, 18},
            {6608, 19},
            {1890, 20},
            {597, 21},
            {3340, 22},
            {2107, 23},
            {13663, 24},
            {12392, 25},
            {16177, 26},
            {14854, 27},
            {9396, 28},
            {8579, 29},
            {11994, 30},
            {11245, 31},};
    private static final int[] BITS_SET_IN_HALF_BYTE = {0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4};

    static int numBitsDiffering(int a, int b) {
        // XOR leaves a 1 wherever the inputs differ, and the set bits are then summed four bits at
        // a time across all 32 bits; for 5 and 3 the XOR is 6, giving 2.
        a ^= b;
        return BITS_SET_IN_HALF_BYTE[a & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 4) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 8) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 12) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 16) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 20) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 24) & 0x0F]
                + BITS_SET_IN_HALF_BYTE[(a >>> 28) & 0x0F];
    }

    public static boolean EnCode(int srcVal, int[] dstVal) {
        boolean ret = false;
        // Values outside 0 to 31 return false and leave dstVal unchanged.
        if ((srcVal >= 0) && (srcVal < 32)) {
            dstVal[0] = INFO_DECODE_LOOKUP[srcVal][0];
            ret = true;
        }
        return ret;
    }

    // Stores the data value of the nearest codeword and returns its bit distance
    public static int Decode(int srcVal, int[] dstVal) {
        // Starts above any count numBitsDiffering can return, so the first row always becomes the
        // initial best guess.
        int bestDifference = 268435455;
        int bestFormatInfo = 0;
        for (int i = 0; i < 32; i++) {
            int[] decodeInfo = INFO_DECODE_LOOKUP[i];
            int targetInfo = decodeInfo[0];
            if (targetInfo == srcVal) {
                dstVal[0] = decodeInfo[1];
                return 0;
            }

            int bitsDifference = numBitsDiffering(srcVal, targetInfo);
            // The strict comparison keeps the earliest row when two codewords are equally near.
            if (bitsDifference < bestDifference) {
                bestFormatInfo = decodeInfo[1];
                bestDifference = bitsDifference;
            }
        }
        dstVal[0] = bestFormatInfo;
        return bestDifference;
    }
}
