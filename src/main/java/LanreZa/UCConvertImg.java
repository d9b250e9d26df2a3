package LanreZa;

public class UCConvertImg {

    /** 把字节码转换成二维数组
     * 
     * @param src
     *            源字节数组
     * @param nWidth
     *            图象宽
     * @param nHeight
     *            图象高
     * @param dest
     *            目标二维数组
     */
    public static void Convert8BitsImgToByteArray(byte[] src, int nWidth, int nHeight, byte[][] dest) {
        // This is a row-major copy: pixel (i, j) comes from src[i*nWidth + j]. For example, with
        // width 640, row 2, column 5 is index 1285. src needs nWidth*nHeight bytes, and each dest
        // row needs at least nWidth entries.
        int i, j, k;
        i = 0;
        k = 0;
        while (i < nHeight) {
            j = 0;
            while (j < nWidth) {
                dest[i][j] = src[k];
                j++;
                k++;
            }
            i++;
        }
    }

    /** 把二维数组转换成字节码
     * @param src 源二维数组
     * @param nWidth 图象宽
     * @param nHeight 图象高
     * @param dest 字节数组
     */
    public static void ConvertByteArrayTo8BitsImg(byte[][] src, int nWidth, int nHeight, byte[] dest) {
        // This is the inverse of Convert8BitsImgToByteArray with the same row-major layout. dest
        // needs at least nWidth*nHeight bytes.
        int i, j, k;
        i = 0;
        k = 0;
        while (i < nHeight) {
            j = 0;
            while (j < nWidth) {
                dest[k] = src[i][j];
                j++;
                k++;
            }
            i++;
        }
    }

}
