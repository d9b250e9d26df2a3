/*
 * Converts a bit stream into rebuilt text bytes, and int-per-bit arrays into packed bytes and
 * back. The int arrays use an inverted convention in which an int of 0 stands for a set bit.
 */
package LorleZo;

public class UCSDStringAndBitsConverter {

	private UCSDCodeDataParse v_ucSDCodeDataParse = new UCSDCodeDataParse();
	
	public byte[] ConvertBits2Str(byte[] bits, int version)
	{
		USSDPackBufRead packBuf = new USSDPackBufRead();
		USSDPackBufRead.SDPackBufInit(packBuf, bits);   // 初始化 packBuf
		USSDCodeData dataCode = new USSDCodeData();
		USSDCodeData.SDCodeDataInit(dataCode, UCSDCodeDef.SD_CODE_DATA_INIT_SIZE);
		dataCode.version = version;
		
		// data[0] starts null and is returned after RebuildString has been handed the array.
		byte[][] data = new byte[1][];
		v_ucSDCodeDataParse.SDCodeDataParse(dataCode, version, bits);
		UCSDCodeData.RebuildString(dataCode, data);
		return data[0];
	}
	
    /**
     * Returns null unless there are a multiple of 8 entries; bits are read most significant first
     * and inverted, so {0,1,1,1,1,1,1,1} gives 0x80 and any non-zero entry counts as clear.
     */
    public byte[] ConvertBitToByte(int[] bits) {  
    	byte[] ret = null;
    	if (bits != null && bits.length % 8 == 0)
    	{
    		int count = bits.length;
        	ret = new byte[count/8];
        	CMemory.Fill(ret, 0, ret.length, (byte)0);
        	
        	int index=0; 
        	for(int i=0;i<count;i+=8)  
        	{  
            	int value=0;
        		for(int k=0;k<8;k++) 
            	{  
        		    if (bits[i+k] == 0) {
        		        value |= (0x01 << (7 - k));  
        		    } 
            	}  
            	ret[index++] = (byte) (value & 0xff);  
    		}  
    	}  
    	return ret;  
    }  
    
    /**
     * Every entry starts as 0xff and becomes 0 where the byte's bit is set, most significant
     * first, so 0x80 gives {0,255,255,255,255,255,255,255}.
     */
    public int[] ConvertByteToBit(byte[] buf)
    {  
    	int count = buf.length;
        int[] bits = new int[count * 8];
        CMemory.Fill(bits, 0, count * 8, 0xff);

        int index = 0;
        for (int i = 0; i < count; i++)  
        {  
        	int tmpi = buf[i];  
        	for(int k=0;k<8;k++) 
        	{  
        	    if ((tmpi & (0x01 << (7 - k))) != 0) {  
        	    	bits[index] = 0;  
        	    }  
        	    index++;  
        	}  
        }  
        return bits;  
    }
}
