package LanreZa;

/**
 * 15，15，BCH编解码
 * 
 */
final class UCBCH15_15 {

    /**
     * Column 0 is the codeword and column 1 is the value it carries. The value equals the row
     * index, which lets EnCode index rows directly.
     */
    private final static int INFO_DECODE_LOOKUP[][] = {
            { 0x5412, 0x00 }, { 0x5125, 0x01 }, { 0x5E7C, 0x02 }, { 0x5B4B, 0x03 },
            { 0x45F9, 0x04 }, { 0x40CE, 0x05 }, { 0x4F97, 0x06 }, { 0x4AA0, 0x07 },
            { 0x77C4, 0x08 }, { 0x72F3, 0x09 }, { 0x7DAA, 0x0A }, { 0x789D, 0x0B },
            { 0x662F, 0x0C }, { 0x6318, 0x0D }, { 0x6C41, 0x0E }, { 0x6976, 0x0F },
            { 0x1689, 0x10 }, { 0x13BE, 0x11 }, { 0x1CE7, 0x12 }, { 0x19D0, 0x13 },
            { 0x0762, 0x14 }, { 0x0255, 0x15 }, { 0x0D0C, 0x16 }, { 0x083B, 0x17 },
            { 0x355F, 0x18 }, { 0x3068, 0x19 }, { 0x3F31, 0x1A }, { 0x3A06, 0x1B },
            { 0x24B4, 0x1C }, { 0x2183, 0x1D }, { 0x2EDA, 0x1E }, { 0x2BED, 0x1F } };
    /**
     * Hamming weight of nibbles - i.e. the number of bits set for each value between 0-15
     */
    private final static int BITS_SET_IN_HALF_BYTE[] = { 0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4 };

    /**
     * Number of bits in which a and b differ (Hamming distance)
     * 
     * @param a
     * @param b
     * @return number of differing bits
     */
    static int numBitsDiffering(int a, int b) {
        // The shifts use >>> so all 32 bits are counted and a negative input adds no extra bits.
        // Example: 0x5412 and 0x5125 XOR to 0x0537, which gives 3+2+2 = 7 differing bits.
        a ^= b; // a now has a 1 bit exactly where its bit differs with b's
        // Count the number of set bits (Hamming weight / Hamming distance)
        return BITS_SET_IN_HALF_BYTE[a & 0x0F] + BITS_SET_IN_HALF_BYTE[(a >>> 4) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(a >>> 8) & 0x0F] + BITS_SET_IN_HALF_BYTE[(a >>> 12) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(a >>> 16) & 0x0F] + BITS_SET_IN_HALF_BYTE[(a >>> 20) & 0x0F] +
                BITS_SET_IN_HALF_BYTE[(a >>> 24) & 0x0F] + BITS_SET_IN_HALF_BYTE[(a >>> 28) & 0x0F];
    }

    /**
     * 编码
     * 
     * @param srcValue
     * @param dstValue
     */
    public static boolean EnCode(int srcValue, int dstValue[]) {

        // Only values 0 to 31 have a codeword. Anything else returns false and leaves dstValue
        // untouched.
        if (srcValue < 0 || srcValue >= 32) {
            return false;
        }

        dstValue[0] = INFO_DECODE_LOOKUP[srcValue][0];

        return true;
    }

    /**
     * 译码
     * 
     * @param srcValue
     * @param dstValue
     */
    public static int Decode(int srcValue, int dstValue[]) {
        // Find the int in the table with the fewest differing bits

        int bestDifference = 0x0FFFFFFF;
        int bestFormatInfo = 0;
        int[] decodeInfo;

        // Ties keep the earliest row because the comparison is strict. The large start value makes
        // row 0 the first candidate. All codewords are below 0x8000, so any bit above bit 14 in
        // srcValue adds equally to every distance.
        for (int i = 0; i < 32; i++) {
            decodeInfo = INFO_DECODE_LOOKUP[i];

            int maskedFormatInfo = decodeInfo[0];
            if (maskedFormatInfo == srcValue) {
                // Found an exact match
                dstValue[0] = decodeInfo[1];
                return 0;
            }
            int bitsDifference = numBitsDiffering(srcValue, maskedFormatInfo);
            if (bitsDifference < bestDifference) {
                bestFormatInfo = decodeInfo[1];
                bestDifference = bitsDifference;
            }
        }

        dstValue[0] = bestFormatInfo;
        // Returns the distance to the chosen codeword, where 0 means an exact match. This lets
        // callers reject results with too many bit errors.
        return bestDifference;

    }

}
