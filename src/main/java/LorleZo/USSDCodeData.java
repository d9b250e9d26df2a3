/*
 * Holds decoded segments in a growable array: centries is the allocated capacity and nentries the
 * number filled. GetDataSize sums the decoded byte lengths of the filled entries.
 */
package LorleZo;

public class USSDCodeData {

	public int version;
	int ecc_level;

	public int nentries = 0;
	int centries = 0;

	public USSDCodeDataEntry[] entries = null;

	static void SDCodeDataInit(USSDCodeData codeData, int init_sz) {
		SDCodeDataClear(codeData);
		if (init_sz <= 0) {
			init_sz = UCSDCodeDef.SD_CODE_DATA_INIT_SIZE;
		}
		// Every slot is allocated up front, so the readers can write into any entry below
		// centries.
		codeData.entries = new USSDCodeDataEntry[init_sz];
		for(int i=0; i<init_sz; ++i){
			codeData.entries[i] = new USSDCodeDataEntry();
		}
		codeData.nentries = 0;
		codeData.centries = init_sz;
	}

	static void SDCodeDataClear(USSDCodeData codeData) {
		if (codeData.entries != null) {
			codeData.entries = null;
		}
		codeData.nentries = 0;
		codeData.centries = 0;
	}

	static int GetDataSize(USSDCodeData codeData) {
		int count = 0;
		for(int i=0;i<codeData.nentries;++i){
			count += codeData.entries[i].data.len;
		}
		return count;
	}
}
