package LorleZo;

/**
 * Segment modes. The mode indicator values 0 to 5 map to TERMINATE .. HANZI
 * (UCSDCodeDataParse.getModeByInt); NULL marks no mode or a bad indicator.
 */
public enum UESDMode {
	/**
	 * NULL comes first, so an indicator value is the ordinal minus one.
	 */
	SD_MODE_NULL,
	SD_MODE_TERMINATE,
	SD_MODE_NUM,
	SD_MODE_ALNUM,
	SD_MODE_BYTE,
	SD_MODE_KANJI,
	SD_MODE_HANZI
}
