package LorleZo;

/**
 * The Galois field GF(256) used by the code's Reed-Solomon blocks, QR's field
 * (x^8 + x^4 + x^3 + x^2 + 1). zxing core's field does the arithmetic; its class is final, so
 * it is held here.
 */
public final class GenericGF {
	public static final GenericGF QR_CODE_FIELD_256 =
			new GenericGF(com.google.zxing.common.reedsolomon.GenericGF.QR_CODE_FIELD_256);

	final com.google.zxing.common.reedsolomon.GenericGF v_ucField;

	private GenericGF(com.google.zxing.common.reedsolomon.GenericGF pm_ucField) {
		v_ucField = pm_ucField;
	}
}
