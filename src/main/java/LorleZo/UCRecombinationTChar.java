/*
 * Decodes a square grid of cells into a text string. GetStrByGridImg builds a mask the size of the
 * grid: its nonzero cells mark where data may be read, and its margin strips are zeroed. Each read
 * consumes mask cells by setting them to zero, so the order is fixed. First 30 header cells are
 * read forward from the top left, then 30 backward from the bottom right, then every data bit from
 * what is left. The header yields a level and a key that seeds UCRand, whose values unmask each
 * data bit before Reed-Solomon correction and GB2312 text decoding.
 */
package LorleZo;

import java.io.UnsupportedEncodingException;

import com.google.zxing.common.reedsolomon.GenericGF;

public class UCRecombinationTChar {
	/**
	 * Two-bit level, 0 to 3, taken from the header; it selects the Reed-Solomon block layout and
	 * is what ErrorLevel returns, staying 0 until a header is read.
	 */
	private int v_btSDLevel;
	/**
	 * Width of a long, the cap on how many bits ReadIntValFromStart and ReadIntValFromEnd can pack
	 * into one value.
	 */
	private final static int CONST_MAX_BIT_NUM = 64;
	
	/**
	 * Eight-bit key, 0 to 255, built from the header and used to seed UCRand before the data bits
	 * are read.
	 */
	private int v_btRandKey;
	
	private ReedSolomonDecoder v_ucRSCorrectErrors = new ReedSolomonDecoder(GenericGF.QR_CODE_FIELD_256);
	
	private UCSDStringAndBitsConverter v_ucStrAndBits = new UCSDStringAndBitsConverter();
	
	/**
	 * Set from the header result only, so it can be true even when the later correction or text
	 * stage fails and null is returned.
	 */
	public boolean v_bCanbeDecode = false;
	
	/**
	 * Does nothing for a mask under 23 rows; the read loops skip zero cells, so zeroed margin
	 * cells are never read as data.
	 */
	private void CreateLeftMargin(int[][] pm_pbtMaskData){ // First column + 3x4 block at the top left + last 23 rows of the second column
		int lv_iImgHeight = pm_pbtMaskData.length;
		if(lv_iImgHeight < 23){
			return;
		}
		// 1.First column, full height.
		int lv_iIndex = 0;
		for(; lv_iIndex < lv_iImgHeight; ++lv_iIndex){
			pm_pbtMaskData[lv_iIndex][0] = 0;
		}
		
		// 2.Rows 1 to 3, first 4 columns.
		for(lv_iIndex = 1; lv_iIndex < 4; ++lv_iIndex){
			CMemory.Fill(pm_pbtMaskData[lv_iIndex],0,4,0);
		}
		
		// 3.Vertical margin of 23
		for(lv_iIndex = 0; lv_iIndex< 23; ++lv_iIndex){
			pm_pbtMaskData[lv_iImgHeight - 1 - lv_iIndex][1] = 0;
		}
	}
	
	private void CreateRightMargin(int[][] pm_pbtMaskData){ // Last column + first 23 rows of the second to last column
		int lv_iImgWidth = pm_pbtMaskData[0].length;
		int lv_iImgHeight = pm_pbtMaskData.length;
		if(lv_iImgHeight < 23){
			return;
		}
		//1.Last column, full height.
		int lv_iIndex = 0;
		for(; lv_iIndex < lv_iImgHeight; ++lv_iIndex){
			pm_pbtMaskData[lv_iIndex][lv_iImgWidth - 1] = 0;
		}
		
		//2.Vertical margin of 23.
		for(lv_iIndex = 0; lv_iIndex < 23; ++lv_iIndex){
			pm_pbtMaskData[lv_iIndex][lv_iImgWidth - 2] = 0;
		}
	}
	
	/**
	 * Skipped when the mask is narrower than 23.
	 */
	private void CreateTopMargin(int[][] pm_pbtMaskData){
		int lv_iImgWidth = pm_pbtMaskData[0].length;
		if(lv_iImgWidth < 23){
			return;
		}
		//1.Horizontal margin of 1.
		CMemory.Fill(pm_pbtMaskData[0],0,lv_iImgWidth,0);
		
		//2.Horizontal margin of 23.
		for(int lv_iIndex = 0; lv_iIndex < 23; ++lv_iIndex){
			pm_pbtMaskData[1][lv_iImgWidth - 1 - lv_iIndex] = 0;
		}
	}
	
	private void CreateBottomMargin(int[][] pm_pbtMaskData){ // Last row + first 23 columns of the second to last row + 3x4 block at the bottom right
		int lv_iImgWidth = pm_pbtMaskData[0].length;
		int lv_iImgHeight = pm_pbtMaskData.length;
		if(lv_iImgWidth < 23){
			return;
		}
		
		//1.Last row, full width.
		CMemory.Fill(pm_pbtMaskData[lv_iImgHeight - 1],0,lv_iImgWidth,0);
		
		//2.Horizontal margin of 23.
		int lv_iIndex = 0;
		for(; lv_iIndex < 23; ++lv_iIndex){
			pm_pbtMaskData[lv_iImgHeight - 2][lv_iIndex] = 0;
		}
		
		//3.Last 4 columns of the 3 rows above the last row.
		for(lv_iIndex = 0; lv_iIndex < 3; ++lv_iIndex){
			CMemory.Fill(pm_pbtMaskData[lv_iImgHeight - 4 + lv_iIndex],lv_iImgWidth - 4,4,0);
		}
	}
	
	/**
	 * Each 15-bit word is BCH-decoded to 5 bits, and the decoder's return value is treated as a
	 * cost where lower wins. Returns false unless at least one start/end pair has a cost of 3 or
	 * less.
	 */
	private boolean ReadErrorLevelCombineRandKeyInfo(int[][] pm_pbtGridImg,int[][] pm_pbtModalImg){ // 15 bits + 15 bits.
		// 1.From start point.
		int[] lv_iFirst5BitsValStart = new int[1];
		int[] lv_iSecond5BitsValStart = new int[1];
		// 99 stays when a read fails, so a failed side cannot pass the threshold of 3 and loses
		// against any smaller cost.
		int lv_iRetVal1Start = 99;
		int lv_iRetVal2Start = 99;
		// 2.From end point.
		int[] lv_iFirst5BitsValEnd = new int[1];
		int[] lv_iSecond5bitsEnd = new int[1];
		int lv_iRetVal1End = 99;
		int lv_iRetVal2End = 99;
		
		long[] lv_ui64StartFirstPart = new long[1];
		long[] lv_ui64StartSecondPart = new long[1];
		long[] lv_ui64EndFirstPart = new long[1];
		long[] lv_ui64EndSecondPart = new long[1];
		// 1.Read 15 bits from start point. Get first 5 bits and second 5 bits.
		boolean lv_bRet = ReadIntValFromStart(pm_pbtGridImg,pm_pbtModalImg,lv_ui64StartFirstPart,15);
		if(lv_bRet){
			lv_bRet = ReadIntValFromStart(pm_pbtGridImg,pm_pbtModalImg,lv_ui64StartSecondPart,15);
			if(lv_bRet){
				lv_iRetVal1Start = UCBCH15_5.Decode((int)(lv_ui64StartFirstPart[0]),lv_iFirst5BitsValStart);
				lv_iRetVal2Start = UCBCH15_5.Decode((int)lv_ui64StartSecondPart[0],lv_iSecond5BitsValStart);
			}
		}
		
		// 2.Read 15 bits from end point.
		lv_bRet = ReadIntValFromEnd(pm_pbtGridImg,pm_pbtModalImg,lv_ui64EndFirstPart,15);
		if(lv_bRet){
			lv_bRet = ReadIntValFromEnd(pm_pbtGridImg,pm_pbtModalImg,lv_ui64EndSecondPart,15);
			if(lv_bRet){
				lv_iRetVal1End = UCBCH15_5.Decode((int)(lv_ui64EndFirstPart[0]),lv_iFirst5BitsValEnd);
				lv_iRetVal2End = UCBCH15_5.Decode((int)(lv_ui64EndSecondPart[0]),lv_iSecond5bitsEnd);
			}
		}
		
		// 3.Get the error correctiong level and Random key value.
		if(Math.min(lv_iRetVal1Start,lv_iRetVal1End) <= 3 || Math.min(lv_iRetVal2Start,lv_iRetVal2End) <= 3){
			int lv_iFirst5Bits = 0;
			// On a tie the end copy is used.
			if(lv_iRetVal1Start < lv_iRetVal1End){
				lv_iFirst5Bits = lv_iFirst5BitsValStart[0];
			} else{
				lv_iFirst5Bits = lv_iFirst5BitsValEnd[0];
			}
			
			int secondBits = 0;
			if(lv_iRetVal2Start < lv_iRetVal2End){
				secondBits = lv_iSecond5BitsValStart[0];
			} else{
				secondBits = lv_iSecond5bitsEnd[0];
			}
			// Example: first bits 10110 and second bits 00101 give level (22>>3)&3 = 2 and key
			// (22&7)<<5|5 = 197.
			v_btSDLevel = (lv_iFirst5Bits >> 3) & 0x03;
			v_btRandKey = (lv_iFirst5Bits & 0x07) << 5 | (secondBits & 0x1F);
			// Must run before ReadBitsFromGridByModalAndRandKey, whose per-bit random values
			// follow this seed.
			UCRand.SetSRand(v_btRandKey);
			return true;
		}
		return false;	
	}
	
	/**
	 * Fills pm_pbtBitsRead[0] with one value per bit, 0 or 255, taking mask cells in row-major
	 * order and consuming each one. Returns false if the mask runs out first.
	 */
	private boolean ReadBitsFromGridByModalAndRandKey(int[][] pm_pbtGridImg,int[][] pm_pbtModalImg,int[][] pm_pbtBitsRead,int pm_iNumBitsRead){
		if(pm_pbtModalImg == null || pm_pbtGridImg == null || pm_iNumBitsRead <= 0){
			return false;
		}
		
		int lv_iXIndex = 0;
		int lv_iYIndex = 0;
		int lv_iImgWidth = pm_pbtGridImg[0].length;
		int lv_iImgHeight = pm_pbtModalImg.length;
		
		pm_pbtBitsRead[0] = new int[pm_iNumBitsRead];
		// 128 marks bits never reached; these only remain when the mask runs out, and then false
		// is returned.
		CMemory.Fill(pm_pbtBitsRead[0],0,pm_iNumBitsRead,128);
		
		int lv_iIndex = 0;
		for(; lv_iIndex < pm_iNumBitsRead; ++lv_iIndex){
			while(lv_iYIndex < lv_iImgHeight){
				for(; lv_iXIndex < lv_iImgWidth; ++lv_iXIndex){
					if(pm_pbtModalImg[lv_iYIndex][lv_iXIndex] != 0){
						break;
					}
				}
				
				if(lv_iXIndex == lv_iImgWidth){
					lv_iXIndex = 0;
					++lv_iYIndex;
				}
				
				if(pm_pbtModalImg[lv_iYIndex][lv_iXIndex] != 0){
					break;
				}
			}
			
			if(lv_iYIndex >= lv_iImgHeight || lv_iXIndex >= lv_iImgWidth){
				break;
			}
			
			pm_pbtModalImg[lv_iYIndex][lv_iXIndex] = 0;
			
			// An odd random value keeps the cell as is (0 stays 0, nonzero becomes 255), while an
			// even one inverts it. One random value is drawn per bit read, so the sequence depends
			// on how many bits were read before.
			if(UCRand.GetRandVal() % 2 != 0){
				if(pm_pbtGridImg[lv_iYIndex][lv_iXIndex] == 0){
					pm_pbtBitsRead[0][lv_iIndex] = 0;
				} else{
					pm_pbtBitsRead[0][lv_iIndex] = 255;
				}
			} else{
				if(pm_pbtGridImg[lv_iYIndex][lv_iXIndex] == 0){
					pm_pbtBitsRead[0][lv_iIndex] = 255;
				} else{
					pm_pbtBitsRead[0][lv_iIndex] = 0;
				}
			}
		}
		
		if(lv_iIndex >= pm_iNumBitsRead){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Packs pm_iNumBits cells into a value, most significant bit first, where a zero grid cell
	 * gives a 1 bit. Scans the mask row-major from the top left, skipping zero cells and zeroing
	 * each one used, so repeated calls continue where the last stopped. Example: cells zero,
	 * nonzero, zero read as 3 bits give 101 = 5.
	 */
	private boolean ReadIntValFromStart(int[][] pm_pbtDataLst,int[][] pm_pbtModule,long[] pm_ui64Val,int pm_iNumBits){ // At most 64 bits.
		if(pm_pbtDataLst == null || pm_pbtModule == null || pm_iNumBits <= 0 || pm_iNumBits > CONST_MAX_BIT_NUM){
			return false;
		}
		
		int lv_iXIndex = 0;
		int lv_iYIndex = 0;
		
		int lv_iImgWidth = pm_pbtModule[0].length;
		int lv_iImgHeight = pm_pbtModule.length;
		long lv_ui64Mask = 1L << (pm_iNumBits - 1);
		long lv_ui64Val = 0;
		
		int lv_iIndex = 0;
		for(; lv_iIndex < pm_iNumBits; ++lv_iIndex){
			while(lv_iYIndex < lv_iImgHeight){
				for(; lv_iXIndex < lv_iImgWidth; ++lv_iXIndex){
					if(pm_pbtModule[lv_iYIndex][lv_iXIndex] != 0){
						break;
					}
				}
				
				if(lv_iXIndex == lv_iImgWidth){
					lv_iXIndex = 0;
					++lv_iYIndex;
				}
				
				if(pm_pbtModule[lv_iYIndex][lv_iXIndex] != 0){
					break;
				}
			}
			
			if(lv_iYIndex >= lv_iImgHeight || lv_iXIndex >= lv_iImgWidth){
				break;
			}
			
			pm_pbtModule[lv_iYIndex][lv_iXIndex] = 0;
			
			if(pm_pbtDataLst[lv_iYIndex][lv_iXIndex] == 0){
				lv_ui64Val |= lv_ui64Mask;
			}
			
			// Unsigned shift, so a 64-bit read, whose mask starts at the sign bit, moves down one
			// bit instead of copying the sign.
			lv_ui64Mask >>>= 1;
		}
		
		// On a short read the output is left untouched.
		if(lv_iIndex < pm_iNumBits){
			return false;
		}
		
		pm_ui64Val[0] = lv_ui64Val;
		return true;
	}
	
	/**
	 * Same packing as ReadIntValFromStart, but scans from the bottom-right cell leftward and
	 * upward, so its bits come from the cells the forward scan reaches last.
	 */
	private boolean ReadIntValFromEnd(int[][] pm_pbtDataLst,int[][] pm_pbtModule,long[] pm_ui64Val,int pm_iNumBits){ // At most 64 bits.
		if(pm_pbtDataLst == null || pm_pbtModule == null || pm_iNumBits <= 0 || pm_iNumBits > CONST_MAX_BIT_NUM){
			return false;
		}
		
		int lv_iImgWidth = pm_pbtModule[0].length;
		int lv_iImgHeight = pm_pbtModule.length;
		int lv_iXIndex = lv_iImgHeight - 1;
		int lv_iYIndex = lv_iImgWidth - 1;
		
		long lv_ui64Mask = 1L << (pm_iNumBits - 1);
		long lv_ui64Val = 0;
		
		int lv_iIndex = 0;
		for(; lv_iIndex < pm_iNumBits; ++lv_iIndex){
			while(lv_iYIndex >= 0){
				for(; lv_iXIndex >= 0; --lv_iXIndex){
					if(pm_pbtModule[lv_iYIndex][lv_iXIndex] != 0){
						break;
					}
				}
				
				// Passed the start of the row: move to the end of the row above.
				if(lv_iXIndex == -1){
					lv_iXIndex = lv_iImgWidth - 1;
					--lv_iYIndex;
				}
				
				if(pm_pbtModule[lv_iYIndex][lv_iXIndex] != 0){
					break;
				}
			}
			
			if(lv_iXIndex < 0 || lv_iYIndex < 0){
				break;
			}
			
			pm_pbtModule[lv_iYIndex][lv_iXIndex] = 0;
			
			if(pm_pbtDataLst[lv_iYIndex][lv_iXIndex] == 0){
				lv_ui64Val |= lv_ui64Mask;
			}
			
			lv_ui64Mask >>>= 1;
		}
		
		if(lv_iIndex < pm_iNumBits){
			return false;
		}
		
		pm_ui64Val[0] = lv_ui64Val;
		return true;
	}
	
	/**
	 * Example of the rounding: a dimension of SD_MIN_MODULE_SIZE + SD_STEP_MODULE_SIZE + 3 has
	 * remainder 3 and grows by SD_STEP_MODULE_SIZE - 3. For an already aligned size, the outer
	 * modulo turns the full step into 0. Returns a square mask of 255 with its margins zeroed.
	 */
	private int[][] CreateMaskDataByDimension(int pm_iDimension){
		pm_iDimension += (UCSDCodeDef.SD_STEP_MODULE_SIZE - ((pm_iDimension - UCSDCodeDef.SD_MIN_MODULE_SIZE) % UCSDCodeDef.SD_STEP_MODULE_SIZE)) % UCSDCodeDef.SD_STEP_MODULE_SIZE; // Round up so that (dimension - 26) is a multiple of 8.
		int[][] lv_pbtModule = new int[pm_iDimension][pm_iDimension];
		CMemory.Fill(lv_pbtModule,255);
		CreateLeftMargin(lv_pbtModule);
		CreateRightMargin(lv_pbtModule);
		CreateTopMargin(lv_pbtModule);
		CreateBottomMargin(lv_pbtModule);
		
		return lv_pbtModule;
	}
	
	/**
	 * Runs the header read, data read, Reed-Solomon correction and text decoding in turn; any
	 * failing stage gives null.
	 */
	private String ReadAndReCombineDataFromGridImg(int[][] pm_pbtGridImg,int[][] pm_pbtModalImg){
		boolean lv_bRet = ReadErrorLevelCombineRandKeyInfo(pm_pbtGridImg,pm_pbtModalImg);
		v_bCanbeDecode = lv_bRet;
		if(lv_bRet){
			int[][] lv_pbtRSData = new int[1][];
			
			int lv_iDimension = pm_pbtModalImg.length;
			// A mask of SD_MIN_MODULE_SIZE gives version 1, and each further SD_STEP_MODULE_SIZE
			// adds one; the version sets the byte capacity and the bit-to-string conversion.
			int lv_iVersion = (lv_iDimension - UCSDCodeDef.SD_MIN_MODULE_SIZE) / UCSDCodeDef.SD_STEP_MODULE_SIZE + 1;
			int lv_iRSDataSize = UCSDCodeData.GetCapacityInBytesByVersion(lv_iVersion);
			int[] lv_iArraySpec = new int[5];
			// lv_iArraySpec is filled with the block layout for this capacity and level and handed
			// to the Reed-Solomon correction.
			UCSDCodeData.GetBlockInfoByNumAndLevel(lv_iRSDataSize,v_btSDLevel,lv_iArraySpec);
			int lv_iBitLen = lv_iRSDataSize * 8;
			// The header cells are already zeroed in the mask, so the data bits start after them.
			lv_bRet = ReadBitsFromGridByModalAndRandKey(pm_pbtGridImg,pm_pbtModalImg,lv_pbtRSData,lv_iBitLen);
			if(lv_bRet){
				byte[][] lv_pbtRSCorrected = new byte[1][];
				byte[] lv_pbtRSByte = v_ucStrAndBits.ConvertBitToByte(lv_pbtRSData[0]);
				lv_bRet = v_ucRSCorrectErrors.CorrectCodeBytes(lv_pbtRSByte,lv_iArraySpec,lv_pbtRSCorrected);
				if(lv_bRet){
					byte[] lv_pbtStrData = v_ucStrAndBits.ConvertBits2Str(lv_pbtRSCorrected[0],lv_iVersion);
					if(lv_pbtStrData != null){
						String lv_strRet = null;
						try {
							// An unsupported charset is printed and null is returned.
							lv_strRet = new String(lv_pbtStrData,"GB2312");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return lv_strRet;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns null for a null grid or a null first row; the mask is sized from the row count only.
	 */
	public String GetStrByGridImg(int[][] pm_pbtGridImg){
		if(pm_pbtGridImg == null || pm_pbtGridImg[0] == null){
			return null;
		}
		int lv_iBlockCount = pm_pbtGridImg.length;
		int[][] lv_pbtModalData = CreateMaskDataByDimension(lv_iBlockCount);
		return ReadAndReCombineDataFromGridImg(pm_pbtGridImg,lv_pbtModalData);
	}
	
	/**
	 * Level from the last successful header read, 0 before any.
	 */
	public int ErrorLevel(){
		return v_btSDLevel;
	}
}
