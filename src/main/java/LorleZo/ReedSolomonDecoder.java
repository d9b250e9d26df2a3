package LorleZo;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonException;

/**
 * Splits the code bytes read from the grid into their Reed-Solomon blocks and corrects each one
 * with zxing core's decoder.
 */
public class ReedSolomonDecoder {
	private com.google.zxing.common.reedsolomon.ReedSolomonDecoder v_ucRSDecoder;

	public ReedSolomonDecoder(GenericGF pm_ucField) {
		v_ucRSDecoder = new com.google.zxing.common.reedsolomon.ReedSolomonDecoder(pm_ucField);
	}

	/**
	 * pm_iArraySpec is [blocks1, data1, ecc, blocks2, data2] (UCSDCodeData.GetBlockInfoByNumAndLevel).
	 * The blocks are interleaved byte by byte: data byte 0 of every block, then data byte 1 and so
	 * on, the last data byte of the longer group-2 blocks coming alone; then the ECC bytes the same
	 * way. The corrected data bytes, block after block, go to pm_pbtDataBytes[0]. Returns false
	 * when a block has more errors than its ECC bytes can correct.
	 */
	public boolean CorrectCodeBytes(byte[] pm_pbtCodeBytes, int[] pm_iArraySpec, byte[][] pm_pbtDataBytes) {
		int lv_iBlockNum = UCSDCodeData.R_S_BlockNum(pm_iArraySpec);
		int lv_iBlockNum1 = UCSDCodeData.R_S_BlockNum1(pm_iArraySpec);
		int lv_iDataCodes1 = UCSDCodeData.R_S_DataCodes1(pm_iArraySpec);
		int lv_iDataCodes2 = UCSDCodeData.R_S_DataCodes2(pm_iArraySpec);
		int lv_iEccCodes = UCSDCodeData.R_S_EccCodes1(pm_iArraySpec);
		int lv_iMaxDataCodes = Math.max(lv_iDataCodes1, lv_iDataCodes2);

		int[][] lv_piBlocks = new int[lv_iBlockNum][];
		int[] lv_iaDataCodes = new int[lv_iBlockNum];
		for (int lv_iBlock = 0; lv_iBlock < lv_iBlockNum; lv_iBlock++) {
			// The first blocks1 blocks hold data1 bytes and the rest hold data2; every block has
			// the same ecc count.
			lv_iaDataCodes[lv_iBlock] = lv_iBlock < lv_iBlockNum1 ? lv_iDataCodes1 : lv_iDataCodes2;
			lv_piBlocks[lv_iBlock] = new int[lv_iaDataCodes[lv_iBlock] + lv_iEccCodes];
		}

		int lv_iPos = 0;
		for (int lv_iIndex = 0; lv_iIndex < lv_iMaxDataCodes; lv_iIndex++) {
			for (int lv_iBlock = 0; lv_iBlock < lv_iBlockNum; lv_iBlock++) {
				// Example with blocks of 3 and 4 data bytes: index 3 is read only from the 4-byte
				// blocks.
				if (lv_iIndex < lv_iaDataCodes[lv_iBlock]) {
					// & 0xff turns the signed byte into 0 to 255, the symbol range the decoder
					// works in.
					lv_piBlocks[lv_iBlock][lv_iIndex] = pm_pbtCodeBytes[lv_iPos++] & 0xff;
				}
			}
		}
		for (int lv_iIndex = 0; lv_iIndex < lv_iEccCodes; lv_iIndex++) {
			for (int lv_iBlock = 0; lv_iBlock < lv_iBlockNum; lv_iBlock++) {
				lv_piBlocks[lv_iBlock][lv_iaDataCodes[lv_iBlock] + lv_iIndex] = pm_pbtCodeBytes[lv_iPos++] & 0xff;
			}
		}

		byte[] lv_pbtData = new byte[UCSDCodeData.R_S_DataLength(pm_iArraySpec)];
		int lv_iDataPos = 0;
		for (int lv_iBlock = 0; lv_iBlock < lv_iBlockNum; lv_iBlock++) {
			try {
				// The block is corrected in place; its last lv_iEccCodes entries are the ECC
				// bytes.
				v_ucRSDecoder.decode(lv_piBlocks[lv_iBlock], lv_iEccCodes);
			} catch (ReedSolomonException e) {
				// One uncorrectable block fails the whole read, and pm_pbtDataBytes is then left
				// as it was.
				return false;
			}
			for (int lv_iIndex = 0; lv_iIndex < lv_iaDataCodes[lv_iBlock]; lv_iIndex++) {
				lv_pbtData[lv_iDataPos++] = (byte) lv_piBlocks[lv_iBlock][lv_iIndex];
			}
		}
		// The data goes back through the array slot because the return value is the success flag.
		pm_pbtDataBytes[0] = lv_pbtData;
		return true;
	}
}
