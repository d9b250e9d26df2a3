/*
 * Decodes a packed bit stream into a list of typed data segments. SDCodeDataParse loops over one
 * shared USSDPackBufRead, and each 4-bit indicator picks a mode. The entries array of the
 * USSDCodeData grows when it is full. The matching readIn method then reads a character count
 * whose width depends on version and mode, checks it against that width and the bits left, and
 * fills the next entry. A failing reader makes the whole parse return -1.
 */
package LorleZo;

public class UCSDCodeDataParse {

	/**
	 * Characters indexed by alphanumeric values 0 to 44; a pair is packed as first*45+second.
	 */
	private static final char[]QR_ALNUM_TABLE = {
		'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E',
		'F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T',
		'U','V','W','X','Y','Z',' ','$','%','*','+','-','.','/',':'
	};
	
	// FUNCTION WITH A PREFIX OF READ_
	//
	// parsing the digits with 'mode num Dec'
	// parsing 3 digits at one time
	// 
	// 'quantity' contains the amount of digits that have to be decoded
	//

	private int readInNumMode(USSDPackBufRead pack,
			USSDCodeDataEntry entry, int version) {

		int quantity = USSDPackBufRead.SDPackBufRead(pack, UCSDCodeData
				.GetNumCountBitsByVersionAndMode(version,
						UESDMode.SD_MODE_NUM));
		// Bits needed are 10 per full group of three digits, plus 7 if two digits remain or 4 if
		// one remains; quantity 8 needs 2*10+7 = 27 bits.
		if (quantity < 0 || quantity > ((1 << UCSDCodeData
				.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_NUM)) - 1)
				|| USSDPackBufRead.SDPackBufAvail(pack) < (quantity / 3 * 10 + (quantity % 3 >> 1 & 1) * 7 + (quantity % 3 & 1) * 4))
			return -1;

		entry.mode = UESDMode.SD_MODE_NUM;
		entry.data.buf = new byte[quantity];
		entry.data.len = quantity;
		byte[] bufp = entry.data.buf;
		@SuppressWarnings("unused")
		int bufa = 0;
		// Each 10-bit group holds three digits as a value below 1000, written as ASCII, so 472
		// gives '4','7','2'.
		for (int k = quantity / 3; k > 0; --k) {
			int value = USSDPackBufRead.SDPackBufRead(pack, 10);
			if (value >= 1000)
				return -1;

			bufp[bufa++] = (byte) (value / 100 + '0');
			value %= 100;
			bufp[bufa++] = (byte) (value / 10 + '0');
			value %= 10;
			bufp[bufa++] = (byte) (value + '0');
		}
		if (quantity % 3 > 1) {
			int value = USSDPackBufRead.SDPackBufRead(pack, 7);
			if (value >= 100)
				return -1;

			bufp[bufa++] = (byte) (value / 10 + '0');
			value %= 10;
			bufp[bufa++] = (byte) (value + '0');
		} else if (quantity % 3 != 0) {
			int value = USSDPackBufRead.SDPackBufRead(pack, 4);
			if (value >= 10)
				return -1;

			bufp[bufa++] = (byte) (value + '0');
		}

		return 0;
	}
	
	// parsing the digits with 'mode alnumDec'
	// parsing 2 digits at one time
	// 
	// 'quantity' contains the amount of digits that have to be decoded
	//
	
	private int readInAlnumMode(USSDPackBufRead pack,
			USSDCodeDataEntry entry, int version) {

		int quantity = USSDPackBufRead.SDPackBufRead(
				pack,
				UCSDCodeData
						.GetNumCountBitsByVersionAndMode(version,
								UESDMode.SD_MODE_ALNUM));
		// An odd count needs 6 more bits for the last character, so quantity 5 needs 2*11+6 = 28
		// bits.
		if (quantity < 0
				|| quantity > ((1 << UCSDCodeData
						.GetNumCountBitsByVersionAndMode(version,
								UESDMode.SD_MODE_ALNUM)) - 1)
				|| USSDPackBufRead.SDPackBufAvail(pack) < 
				// +: 以下为考虑当 quantity为奇数的情况
				(quantity / 2 * 11 + (quantity & 1) * 6) )
			return -1;

		entry.mode = UESDMode.SD_MODE_ALNUM;
		entry.data.buf = new byte[quantity];
		entry.data.len = quantity;
		byte[] bufp = entry.data.buf;
		@SuppressWarnings("unused")
		int bufa = 0;
		// Each 11-bit value holds two table indices; 779 gives 779/45 = 17 ('H') and 779%45 = 14
		// ('E'), and values of 2025 or more fail.
		for (int k = quantity / 2; k > 0; --k) {
			int value = USSDPackBufRead.SDPackBufRead(pack, 11);
			if (value >= 45 * 45)
				return -1;

				bufp[bufa++] = (byte) QR_ALNUM_TABLE[value / 45];
				bufp[bufa++] = (byte) QR_ALNUM_TABLE[value % 45];
		}
		
		// A trailing odd character is one 6-bit index that must be below 45.
		if (quantity % 2 != 0) {

			int value = USSDPackBufRead.SDPackBufRead(pack, 6);
			if (value >= 45)
				return -1;
			bufp[bufa++] = (byte) QR_ALNUM_TABLE[value];
		}

		return 0;
		
	}

	// parsing 13 bits per kanji character into two bytes
	// 
	// 'quantity' contains the amount of digits that have to be decoded
	//
	
	private int readInKanjiMode(USSDPackBufRead pack,
			USSDCodeDataEntry entry, int version) {

		int quantity = USSDPackBufRead.SDPackBufRead(pack, UCSDCodeData
				.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_KANJI));
		
		// Each kanji character takes 13 bits and yields two output bytes, so the buffer is twice
		// the count.
		if (quantity < 0
				|| quantity > ((1 << UCSDCodeData
						.GetNumCountBitsByVersionAndMode(version,
								UESDMode.SD_MODE_KANJI)) - 1)
				|| USSDPackBufRead.SDPackBufAvail(pack) < (quantity * 13))
			return -1;

		entry.mode = UESDMode.SD_MODE_KANJI;
		entry.data.buf = new byte[quantity << 1];
		entry.data.len = quantity * 2;
		byte[] bufp = entry.data.buf;

		@SuppressWarnings("unused")
		int bufa = 0;
		
	    for (int k = quantity; k > 0; --k) { 
	        int value = USSDPackBufRead.SDPackBufRead(pack, 13); 
	        // The value splits into a high byte value/192 and a low byte value%192, then gets one
	        // of two offsets; 200 gives 0x0108, which is below 7872, so adding 33088 yields
	        // 0x8248, stored as 0x82, 0x48.
	        value = value/192 << 8 | value%192; 
	        if (value < 7872){ 
	            value += 33088; 
	        }else{ 
	            value += 49472; 
	        } 
	        bufp[bufa++] = (byte) (value >> 8); 
	        bufp[bufa++] = (byte) (value & 0xff); 
	    } 
		return 0;
	}
	
	private int readInHanziMode(USSDPackBufRead pack,
			USSDCodeDataEntry entry, int version) {

		int quantity = USSDPackBufRead.SDPackBufRead(pack, UCSDCodeData
				.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_HANZI));
		
		if (quantity < 0
				|| quantity > ((1 << UCSDCodeData
						.GetNumCountBitsByVersionAndMode(version,
								UESDMode.SD_MODE_HANZI)) - 1)
				|| USSDPackBufRead.SDPackBufAvail(pack) < (quantity * 13))
			return -1;

		entry.mode = UESDMode.SD_MODE_HANZI;
		entry.data.buf = new byte[quantity << 1];
		entry.data.len = quantity * 2;
		byte[] bufp = entry.data.buf;

		@SuppressWarnings("unused")
		int bufa = 0;
		
	    for (int k = quantity; k > 0; --k) { 
	        int value = USSDPackBufRead.SDPackBufRead(pack, 13); 
	        // Same scheme with base 96 and other offsets; 100 splits to 0x0104, which is below
	        // 0x0a00, and adding 0xa1a1 gives bytes 0xA2, 0xA5.
	        value = value/96 << 8 | value%96; 
	        if (value < 0x0a00){ 
	            value += 0xa1a1;
	        }else{ 
	            value += 0xa6a1; 
	        } 
	        bufp[bufa++] = (byte) (value >> 8); 
	        bufp[bufa++] = (byte) (value & 0xff); 
	    } 
		return 0;
	}
	
	// parsing every 8 bits of a single data that contains byte 
	// 	
	// 'quantity' contains the amount of digits that have to be decoded
	//	
	
	private int readInByteMode(USSDPackBufRead pack,
			USSDCodeDataEntry entry, int version) {

		int quantity = USSDPackBufRead.SDPackBufRead(pack, UCSDCodeData
				.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_BYTE));
		// Each byte takes 8 bits, so quantity*8 bits must remain before the bytes are copied
		// unchanged.
		if (quantity < 0
				|| quantity > ((1 << UCSDCodeData
						.GetNumCountBitsByVersionAndMode(version,
								UESDMode.SD_MODE_BYTE)) - 1)
				|| USSDPackBufRead.SDPackBufAvail(pack) < (quantity << 3))
			return -1;

		entry.mode = UESDMode.SD_MODE_BYTE;

		entry.data.buf = new byte[quantity];
		entry.data.len = quantity;

		byte[] bufp = entry.data.buf;

		@SuppressWarnings("unused")
		int bufa = 0;
		for (; quantity > 0; --quantity) {
			bufp[bufa++] = (byte) USSDPackBufRead.SDPackBufRead(pack, 8);
		}

		return 0;
	}

	/**
	 * Indicator 0 ends the data; values 6 to 15 give SD_MODE_NULL, which the parse loop rejects.
	 */
	private UESDMode getModeByInt(int value) {
		UESDMode mode = null;
		switch (value) {
		case 0:
			mode = UESDMode.SD_MODE_TERMINATE;
			break;
		case 1:
			mode = UESDMode.SD_MODE_NUM;
			break;
		case 2:
			mode = UESDMode.SD_MODE_ALNUM;
			break;
		case 3:
			mode = UESDMode.SD_MODE_BYTE;
			break;
		case 4:
			mode = UESDMode.SD_MODE_KANJI;
			break;	
		case 5:
			mode = UESDMode.SD_MODE_HANZI;
			break;
		default:
			mode = UESDMode.SD_MODE_NULL;
			break;
		}
		return mode;
	}

	/**
	 * Returns 0 on a 0 indicator or when fewer than 4 bits remain; returns -1 on the first failing
	 * segment, with nentries still counting that segment.
	 */
	public int SDCodeDataParse(USSDCodeData codeData, int version,
			byte[] packBuf) {

		UESDMode mode;

		USSDPackBufRead pack = new USSDPackBufRead();

		int centries = codeData.centries;

		int value;

		USSDPackBufRead.SDPackBufInit(pack, packBuf);

		USSDCodeDataEntry codeDataEntry = new USSDCodeDataEntry();
		USSDCodeDataEntry[] ncodeDataEntry;

		while (USSDPackBufRead.SDPackBufAvail(pack) >= 4) {
			 value = USSDPackBufRead.SDPackBufRead(pack, 4);
 
			mode = getModeByInt(value);

			if (mode == UESDMode.SD_MODE_TERMINATE) {
				break;
			}

			/* extend the buffer if it's necessary */

			if (codeData.nentries >= centries) {
				// Capacity grows as 2n+1 (3, 7, 15); new slots are filled before the copy so none
				// past the old entries is null.
				centries = centries << 1 | 1;

				ncodeDataEntry = new USSDCodeDataEntry[centries];

				for (int i = 0; i < centries; i++)
					ncodeDataEntry[i] = new USSDCodeDataEntry();

				System.arraycopy(codeData.entries, 0, ncodeDataEntry, 0,
						codeData.centries);

				codeData.entries = ncodeDataEntry;
				codeData.centries = centries;
			}

			/* read the data segment mode */

			codeDataEntry = codeData.entries[codeData.nentries++];
			// Reset so an entry whose count check fails reads as SD_MODE_NULL.
			codeDataEntry.mode = UESDMode.SD_MODE_NULL;

			switch (mode) {
			case SD_MODE_NUM:
				if (readInNumMode(pack, codeDataEntry, version) < 0)
					return -1;
				break;

			case SD_MODE_ALNUM:
				if (readInAlnumMode(pack, codeDataEntry, version) < 0)
					return -1;
				break;

			case SD_MODE_KANJI:
				if (readInKanjiMode(pack, codeDataEntry, version) < 0)
					return -1;
				break;
				
			case SD_MODE_HANZI:
				if (readInHanziMode(pack, codeDataEntry, version) < 0)
					return -1;
				break;

			case SD_MODE_BYTE:
				if (readInByteMode(pack, codeDataEntry, version) < 0)
					return -1;
				break;

			default:
				return -1;
			}			
		}
		return 0;
	}
	
}
