/*
 * Numeric constants shared by the decoder.
 */
package LorleZo;

public class UCSDCodeDef {

	/* definitions of version */
	public static final int SD_MAX_VERSION          = 31;
	
	public static final int USR_DEF_MIN_DIMENSION	= 26;	
	/**
	 * Default entry capacity for USSDCodeData, also used by SDCodeDataInit when given a size of
	 * zero or less.
	 */
	public static final int SD_CODE_DATA_INIT_SIZE = 3;
	
	public static final int SD_MIN_MODULE_SIZE		= 26;
	public static final int SD_STEP_MODULE_SIZE		= 8;
	
	/* max number of codewords */
	
	public static final int SD_BLOCK_L_MAX_CODES 	= 160;
	public static final int SD_BLOCK_M_MAX_CODES 	= 80;
	public static final int SD_BLOCK_Q_MAX_CODES 	= 60;
	public static final int SD_BLOCK_H_MAX_CODES 	= 50;
}
