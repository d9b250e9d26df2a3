/*
 * Reads bit fields most significant bit first from a byte array. The position is endbyte plus
 * endbit, and storage is the array length.
 */
package LorleZo;

public class USSDPackBufRead {

	public byte[] buf;
	public int storage;
	public int endbit;
	public int endbyte;
	
	 public static final void SDPackBufInit(USSDPackBufRead pack,byte[] buf) {
	        pack.buf = buf;
	        pack.storage = buf.length;
	        pack.endbit = pack.endbyte = 0;
	 }

	    public static int SDPackBufRead(USSDPackBufRead pack, int count){
	      int ret;
	      int shift = (16 - count);
	      int bit = pack.endbit + count;
	      int rcount= pack.storage - pack.endbyte;
	      // With three or more bytes left, bit is at most 23, so endbyte+2 exists; near the end, a
	      // read past the data still advances the position and returns -1.
	      if(rcount<=2){
	          if((rcount<<3) < bit)
	          {
	             pack.endbyte += (bit>>3);
	             pack.endbit = (bit&7);
	             return -1;
	          }else if(bit == 0)
	              return 0;
	      }
	      
	      // Builds a 16-bit window at the current bit: with endbit 3 and count 10, the first byte
	      // is shifted left by 11 and the next by 3, then masking and shifting right by 6 keep 5
	      // bits of each.
	      ret = ((pack.buf[pack.endbyte] & 0xff) << (pack.endbit + 8));
	      if(bit > 8){
	          ret |= ((pack.buf[pack.endbyte+1] & 0xff) << pack.endbit );
	          if(bit > 16)
	              ret |= ((pack.buf[pack.endbyte+2] & 0xff) >> (8 - pack.endbit));
	      }
	      
	      pack.endbyte += (bit>>3);
	      pack.endbit = (bit&7);
	      return (((ret)&0xffff)>>shift);
	  }

	
	static int SDPackBufAvail(USSDPackBufRead pack) { 
        return ((pack.storage - pack.endbyte) << 3) - pack.endbit; 
	}
}
