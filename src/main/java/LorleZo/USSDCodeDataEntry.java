/*
 * One decoded segment: its mode and its decoded bytes, where len equals the buffer length the
 * readers set.
 */
package LorleZo;

public class USSDCodeDataEntry {

	public UESDMode mode;
	
	public class Data {
		public byte [] buf = null;
		public int len;
		Data(){
			len = 0;
			buf = null;
		}
	};
	
	public Data data;
	
	USSDCodeDataEntry(){
		mode = UESDMode.SD_MODE_NULL;
		data = new Data();
	}
	
}
