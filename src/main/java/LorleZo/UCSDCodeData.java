/*
 * Splits a byte string into encoding segments and sizes the symbol that will carry them.
 * SplitString walks the input, asks IdentifyMode for the class of the byte at the current position
 * and hands off to EatNum, EatAN, Eat8B or EatHanzi. Each of these measures a run, may give it to
 * another mode by comparing estimated bit costs, appends the segment through AppendNewInputItem
 * and returns how many bytes it took. The switch costs use count-field widths from
 * GetNumCountBitsByVersionAndMode, so pm_usCodeData.version must be set before splitting. Two-byte
 * hanzi runs are only detected while sv_ueModeHint holds SD_MODE_HANZI. The block helpers fill a
 * five-int layout array that the R_S_ accessors read back.
 */
package LorleZo;

/**
 * sv_iAnTable is only indexed through LookAnTable, for byte values below 0x80, and an entry of -1
 * marks a byte outside the alphanumeric set. sv_dbComputeRateECC holds one rate per level and is
 * always indexed with level & 3.
 */
public class UCSDCodeData {

	//字母数字模式编码表
	public static int[] sv_iAnTable =
	{
		//0	   1	2	 3	  4	   5	6	 7	 8	  9	   A	B	 C	  D	   E	F
			-1,	-1,	-1,	  -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,// 0
			-1,	-1,	-1,	  -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,// 1
			36,	-1,	-1,	  -1,  37,	38,	 -1,  -1,	-1,	 -1,  39,	40,	 -1,  41,	42,	 43,// 2
			0,	 1,	 2,	   3,   4,	 5,	 6,	  7,	 8,	  9,  44,	-1,   -1,  -1,	-1,	 -1,// 3
			-1,	10,	11,	  12,  13,	14,	15,	  16,	17,	18,	 19,	20,  21,	22,	 23,  24,// 4
			25, 26,	27,   28,	29,	 30,  31,   32,	 33,	34,  35,	-1,	 -1,  -1,	-1,	 -1,// 5
			-1,	-1,	-1,	  -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,// 6
			-1,	-1,	-1,	  -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,  -1,	-1,	 -1,// 7
	};

	/// <summary>
	/// 预先设置的编码模式
	/// </summary>
	private static UESDMode sv_ueModeHint;

	/// <summary>
	/// ECC等级比率
	/// </summary>
	public static double[] sv_dbComputeRateECC =
	{
		0.07,0.15,0.25,0.3
	};

	/**
	 * Numeric cost is 10 bits per group of three digits, plus 4 bits for one leftover digit or 7
	 * bits for two; for example 7 digits give 2 groups, 20 bits, plus 4, so 24.
	 */
	private static int EstimateBitsModeNum(int pm_iLength)
	{
		int lv_iWords = pm_iLength / 3;
		int lv_iBits  = lv_iWords * 10;

		switch(pm_iLength - lv_iWords * 3)
		{
			case 1:
				lv_iBits += 4;
				break;
			case 2:
				lv_iBits += 7;
				break;
			default:
				break;
		}

		return lv_iBits;
	}

	private static int EstimateBitsMode8B(int pm_iLength)
	{
		return pm_iLength * 8;//8 bit
	}

	/**
	 * Alphanumeric cost is 11 bits per pair and 6 bits for an odd last character, so 5 characters
	 * cost 22 + 6 = 28 bits.
	 */
	private static int EstimateBitsModeAN(int pm_iLength)
	{
		int lv_iWords = pm_iLength / 2;
		int lv_iBits  = lv_iWords * 11;

		if ((pm_iLength & 1) != 0)
		{
			lv_iBits += 6;
		}

		return lv_iBits;
	}

	/**
	 * Returns the number of bytes taken from pm_iCurPos, which is where the caller found a digit.
	 */
	private static int EatNum(USSDCodeData /*out*/pm_usCodeData, byte[] pm_pbtCur,int pm_iCurPos)
	{
		int lv_iLengthNum = GetNumCountBitsByVersionAndMode(pm_usCodeData.version, UESDMode.SD_MODE_NUM);

		int lv_pbtCur = pm_iCurPos;
		int lv_iNumCount = 0;

		while (lv_pbtCur < pm_pbtCur.length && IsDigitAt(pm_pbtCur[lv_pbtCur]))
		{
			++lv_pbtCur;
			++lv_iNumCount;
		}

		int lv_iRunLength = lv_iNumCount;
		// The run ended on a non-digit, so this is never SD_MODE_NUM; it is SD_MODE_NULL at the
		// end of the input, and then neither branch below applies.
		UESDMode lv_iMode = IdentifyMode(pm_pbtCur, lv_pbtCur);

		if (lv_iMode == UESDMode.SD_MODE_BYTE)
		{
			// Compares a separate numeric segment (data bits, 4 mode bits and the count field)
			// followed by one byte against the run plus that byte in byte mode. With 2 digits and
			// a 10-bit count field: 7 + 4 + 10 + 8 - 24 = 5, positive, so the digits go into a
			// byte segment built by Eat8B from the same start.
			int lv_iDif = EstimateBitsModeNum(lv_iRunLength)
							 + 4 + lv_iLengthNum
							 + EstimateBitsMode8B(1)
							 - EstimateBitsMode8B(lv_iRunLength + 1);

			if (lv_iDif > 0)
			{
				lv_iRunLength = Eat8B(pm_usCodeData, pm_pbtCur,pm_iCurPos);
				return lv_iRunLength;
			}
		}

		if (lv_iMode == UESDMode.SD_MODE_ALNUM)
		{
			// Same test as the byte case, with the next character costed in alphanumeric mode, so
			// a short digit run ahead of letters can be folded into one alphanumeric segment.
			int lv_iDif = EstimateBitsModeNum(lv_iRunLength)
							 + 4 + lv_iLengthNum
							 + EstimateBitsModeAN(1)
							 - EstimateBitsModeAN(lv_iRunLength + 1);

			if (lv_iDif > 0)
			{
				lv_iRunLength = EatAN(pm_usCodeData, pm_pbtCur, pm_iCurPos);
				return lv_iRunLength;
			}
		}

		AppendNewInputItem(pm_usCodeData, pm_pbtCur,pm_iCurPos, lv_iRunLength, UESDMode.SD_MODE_NUM);
		return lv_iRunLength;
	}

	/**
	 * Scans alphanumeric characters from pm_iCurPos and decides, digit run by digit run, whether
	 * digits stay in this segment.
	 */
	private static int EatAN(USSDCodeData/* out*/ pm_usCodeData, byte[] pm_pbtCur,int pm_iCurPos)
	{
		int lv_iLengthAN  = GetNumCountBitsByVersionAndMode(pm_usCodeData.version, UESDMode.SD_MODE_ALNUM);
		int lv_iLengthNum = GetNumCountBitsByVersionAndMode(pm_usCodeData.version, UESDMode.SD_MODE_NUM);
		
		int lv_pbtANCur = pm_iCurPos;
		
		while (lv_pbtANCur < pm_pbtCur.length && IsNumAlNumAt(pm_pbtCur[lv_pbtANCur]))
		{
			int lv_btTemp = pm_pbtCur[lv_pbtANCur] & 0xff;

			if (IsDigitAt(lv_btTemp))
			{
				int lv_pbtNumCur = lv_pbtANCur;

				while (lv_pbtNumCur < pm_pbtCur.length && IsDigitAt(pm_pbtCur[lv_pbtNumCur]))
				{
					++lv_pbtNumCur;
				}

				// When the result is negative the digits stop the alphanumeric run and are left
				// for the next segment.
				int lv_iDif = EstimateBitsModeAN(lv_pbtANCur - pm_iCurPos)
								 + EstimateBitsModeNum(lv_pbtNumCur - lv_pbtANCur)
								 + 4 + lv_iLengthNum
								 - EstimateBitsModeAN(lv_pbtNumCur - pm_iCurPos);

				// Zero counts as keeping the digits, so a tie never creates an extra segment.
				if (lv_iDif >= 0)
				{
					lv_pbtANCur = lv_pbtNumCur;
				}
				else
				{
					break;
				}
			}
			else
			{
				++lv_pbtANCur;
			}
		}

		int lv_iRunLength = lv_pbtANCur - pm_iCurPos;

		// The run stopped at a byte that is not alphanumeric and not the end; test whether one
		// byte segment covering the run and that byte is cheaper than an alphanumeric segment plus
		// a byte segment.
		if (lv_pbtANCur < pm_pbtCur.length && !IsNumAlNumAt(pm_pbtCur[lv_pbtANCur]))
		{
			int lv_iDif = EstimateBitsModeAN(lv_iRunLength)
							 + 4 + lv_iLengthAN
							 + EstimateBitsMode8B(1)
							 - EstimateBitsMode8B(lv_iRunLength + 1);

			if (lv_iDif > 0)
			{
				// Eat8B restarts from pm_iCurPos, so it re-reads the alphanumeric run rather than
				// appending after it.
				lv_iRunLength = Eat8B(pm_usCodeData, pm_pbtCur, pm_iCurPos);
				return lv_iRunLength;
			}
		}

		AppendNewInputItem(pm_usCodeData, pm_pbtCur, pm_iCurPos,
								 lv_iRunLength, UESDMode.SD_MODE_ALNUM);
		return lv_iRunLength;
	}

	/**
	 * Collects a byte segment from pm_iCurPos, absorbing digit and alphanumeric runs while
	 * splitting them off would not save bits, and stopping before any hanzi pair.
	 */
	private static int Eat8B(USSDCodeData /*out*/pm_usCodeData, byte[] pm_pbtCur, int pm_iCurPos)
	{
		int lv_iLengthAN  = GetNumCountBitsByVersionAndMode(pm_usCodeData.version, UESDMode.SD_MODE_ALNUM);
		int lv_iLengthNum = GetNumCountBitsByVersionAndMode(pm_usCodeData.version, UESDMode.SD_MODE_NUM);
		int lv_pbtCur = pm_iCurPos;
		int lv_pbtEnd = pm_pbtCur.length;

		while (lv_pbtCur < lv_pbtEnd)
		{
			UESDMode lv_iMode = IdentifyMode(pm_pbtCur,lv_pbtCur);

			// A hanzi pair ends the byte segment so SplitString can start a hanzi segment there.
			if (lv_iMode == UESDMode.SD_MODE_HANZI)
			{
				break;
			}

			if (lv_iMode == UESDMode.SD_MODE_NUM)
			{
				int lv_pbtNumCur = lv_pbtCur;

				while (lv_pbtNumCur < lv_pbtEnd && IsDigitAt(pm_pbtCur[lv_pbtNumCur]))
				{
					++lv_pbtNumCur;
				}

				// The first term uses the absolute index lv_pbtCur rather than the bytes taken so
				// far, which gives the same difference at 8 bits a byte. A digit run is absorbed
				// into the byte segment unless splitting it off would save bits, or the segment
				// starts with it (EatAN hands such a run over; an empty segment would never
				// advance SplitString).
				int lv_iDif = EstimateBitsMode8B(lv_pbtCur)
								 + EstimateBitsModeNum(lv_pbtNumCur - lv_pbtCur)
								 + 4 + lv_iLengthNum
								 - EstimateBitsMode8B(lv_pbtNumCur);

				if (lv_iDif >= 0 || lv_pbtCur == pm_iCurPos)
				{
					lv_pbtCur = lv_pbtNumCur;
				}
				else
				{
					break;
				}
			}
			else if (lv_iMode == UESDMode.SD_MODE_ALNUM)
			{
				int lv_pbtANCur = lv_pbtCur;

				while (lv_pbtANCur < lv_pbtEnd && IsNumAlNumAt(pm_pbtCur[lv_pbtANCur]))
				{
					++lv_pbtANCur;
				}

				// Same cost comparison as the digit branch, using the alphanumeric count field,
				// and the same absolute-index arithmetic.
				int lv_iDif = EstimateBitsMode8B(lv_pbtCur)
								 + EstimateBitsModeAN(lv_pbtANCur - lv_pbtCur)
								 + 4 + lv_iLengthAN
								 - EstimateBitsMode8B(lv_pbtANCur);

				if (lv_iDif >= 0)
				{
					lv_pbtCur = lv_pbtANCur;
				}
				else
				{
					break;
				}
			}
			else
			{
				// Any other byte class takes one byte; SD_MODE_NULL cannot occur here because the
				// loop bound keeps the position inside the input.
				++lv_pbtCur;
			}
		}

		int lv_iRunLength = lv_pbtCur - pm_iCurPos;
		AppendNewInputItem(pm_usCodeData, pm_pbtCur, pm_iCurPos, lv_iRunLength, UESDMode.SD_MODE_BYTE);
		return lv_iRunLength;
	}

	/**
	 * Advances two bytes at a time while IdentifyMode reports a hanzi pair, so the run length is
	 * always even; IdentifyMode returns SD_MODE_NULL past the end, which stops the loop.
	 */
	private static int EatHanzi(USSDCodeData /*out*/pm_usCodeData, byte[] pm_pbtCur,int pm_iCurPos)
	{
		int lv_pbtCur = pm_iCurPos;

		while (UESDMode.SD_MODE_HANZI == IdentifyMode(pm_pbtCur, lv_pbtCur))
		{
			lv_pbtCur += 2;
		}

		int lv_iRunLength = lv_pbtCur - pm_iCurPos;
		AppendNewInputItem(pm_usCodeData, pm_pbtCur, pm_iCurPos, lv_iRunLength, UESDMode.SD_MODE_HANZI);
		return lv_iRunLength;
	}

	/**
	 * Classifies the byte at pm_iCurPos, checking digits first, then alphanumerics, then a
	 * two-byte hanzi pair, and falling back to byte mode.
	 */
	private static UESDMode IdentifyMode(byte[] pm_pbtPos, int pm_iCurPos)
	{
		int lv_pbtTextEnd = pm_pbtPos.length;
		int lv_pbtCurPos =  pm_iCurPos;

		if (lv_pbtCurPos >= lv_pbtTextEnd)
		{
			//已到数据末尾
			return UESDMode.SD_MODE_NULL;
		}

		// Masking with 0xff turns the signed byte into 0 to 255 before the range and table checks.
		int lv_btTemp  = pm_pbtPos[lv_pbtCurPos] & 0xff;

		if ( IsDigitAt(lv_btTemp))  //0x30 - 0x39
		{
			return UESDMode.SD_MODE_NUM;
		}

		if (LookAnTable(lv_btTemp) > 0)
		{
			return UESDMode.SD_MODE_ALNUM;
		}

		if (sv_ueModeHint == UESDMode.SD_MODE_HANZI)
		{
			// A lead byte in the last position cannot form a pair and is classed as a byte.
			if (lv_pbtCurPos + 1 < lv_pbtTextEnd)
			{
				int lv_btTemp2 = pm_pbtPos[lv_pbtCurPos + 1] & 0xff;

				// All bounds here are strict, so bytes equal to 0xA1, 0xFE, 0xAA, 0xB0 or 0xFA
				// never start or complete a hanzi pair.
				if ((lv_btTemp2 > 0xA1) && (lv_btTemp2 < 0xFE))
				{
					if (((lv_btTemp > 0xA1) && (lv_btTemp < 0xAA))//gb2312
						 || ((lv_btTemp > 0xB0) && (lv_btTemp < 0xFA)))//gbk
					{
						return UESDMode.SD_MODE_HANZI;
					}
				}
			}
		}

		return UESDMode.SD_MODE_BYTE;
	}

	private static boolean IsDigitAt(int pm_btTemp)
	{
		 return (pm_btTemp >= 0x30 && pm_btTemp <= 0x39);
	}

	private static boolean IsNumAlNumAt(byte pm_pbtCur)
	{
		 int lv_iRet = LookAnTable(pm_pbtCur&0xff);
		 return (lv_iRet > 0);
	}

	
	///////////////////////////////////////////////////////////////////
	/// <summary>
	/// 查看数字式字母数据
	/// </summary>
	private static int LookAnTable(int pm_btTemp)
	{
		// Bytes with the high bit set return -1 without touching the 128-entry table, so any
		// masked value from 0 to 255 is a valid input.
		return (pm_btTemp&0x80) != 0 ? -1 : sv_iAnTable[pm_btTemp];
	}

	/// <summary>
	/// 增加一个新的输入S项
	/// </summary>
	private static int AppendNewInputItem(USSDCodeData pm_usCodeData, byte[] pm_pbtCur,int pm_iCurPos,int pm_iLength, UESDMode pm_ueMode)
	{
		// Terminator or null modes, a null source or an empty segment add no entry and return 0.
		if ((pm_ueMode == UESDMode.SD_MODE_TERMINATE)
			 || (pm_ueMode == UESDMode.SD_MODE_NULL)
			 || (pm_pbtCur == null)
			 || (pm_iLength == 0))
		{
			pm_iLength = 0;
		}
		else
		{
			//容量不足时扩容
			if (pm_usCodeData.nentries >= pm_usCodeData.centries)
			{
				// Capacity grows to twice plus one, so 0 becomes 1, then 3, then 7, and an empty
				// array can still grow.
				int lv_iNewCap = (pm_usCodeData.centries<< 1 | 1);

				USSDCodeDataEntry[] lv_pbtNewCodeData = new USSDCodeDataEntry[lv_iNewCap];

				// Every slot gets a fresh entry before the old ones are copied over, so slots past
				// nentries are ready to be filled by later appends.
				for(int lv_iIndex = 0; lv_iIndex < lv_iNewCap; lv_iIndex++)
				{
					lv_pbtNewCodeData[lv_iIndex] = new USSDCodeDataEntry();
				}
				
				//复制数据到新数据
				System.arraycopy(pm_usCodeData.entries, 0, lv_pbtNewCodeData, 0, pm_usCodeData.nentries);
				pm_usCodeData.entries = lv_pbtNewCodeData;
				pm_usCodeData.centries = lv_iNewCap;
			}

			// The new entry goes at index nentries, which the growth above guarantees is below
			// centries.
			int lv_usCur = pm_usCodeData.nentries;
			++pm_usCodeData.nentries;
			USSDCodeDataEntry lv_usRef = pm_usCodeData.entries[lv_usCur];
		        
			lv_usRef.mode = pm_ueMode;
			//数据申请空间
			lv_usRef.data.buf = new byte[pm_iLength];
			//对数据的生成初始化
			CMemory.Fill(lv_usRef.data.buf, 0, pm_iLength, (byte)0);
			lv_usRef.data.len = pm_iLength;
			//数据的读取
			CMemory.Copy(lv_usRef.data.buf, 0, pm_pbtCur, pm_iCurPos, pm_iLength);            
		}
		return pm_iLength;
	}

	/////////////////////////////////////////////////////////////////////
	///数了字段组的信息获取
	private static void GetBlockInfoL(int pm_iNumCodes, /*out*/ int[]pm_iArraySpec)
	{
		// pm_iArraySpec must hold at least five ints; it receives block-1 count, data codes per
		// block-1, ECC codes per block, block-2 count and data codes per block-2.
		int lv_iSplitSize, lv_iBlockNum1, lv_iBlockNum2;
		int lv_iCodeLength, lv_iEccLength, lv_iDataLength;

		// 检查最大分组长度
		for (lv_iSplitSize = 1; (pm_iNumCodes / lv_iSplitSize) >= UCSDCodeDef.SD_BLOCK_L_MAX_CODES; ++lv_iSplitSize) ;

		// The split count is the smallest one that brings each block below SD_BLOCK_L_MAX_CODES;
		// every block gets n / splits codes.
		lv_iCodeLength = pm_iNumCodes / lv_iSplitSize;
		lv_iEccLength = GetECCNumCodes(lv_iCodeLength, 0);
		lv_iDataLength = lv_iCodeLength - lv_iEccLength;

		// The n % splits leftover codes go one each to block-2 blocks, which is why their data
		// count is one higher and the totals still add up to pm_iNumCodes.
		lv_iBlockNum2 = pm_iNumCodes % lv_iSplitSize;
		lv_iBlockNum1 = lv_iSplitSize - lv_iBlockNum2;

		if (lv_iBlockNum2 == 0)
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1
			pm_iArraySpec[3] = 0; // Block Number 2
			pm_iArraySpec[4] = 0; // Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
		else
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1
			pm_iArraySpec[3] = lv_iBlockNum2; // Block Number 2
			pm_iArraySpec[4] = pm_iArraySpec[1] + 1;// Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
	}

	/**
	 * Same layout as GetBlockInfoL, using SD_BLOCK_M_MAX_CODES and ECC level 1.
	 */
	private static void GetBlockInfoM(int pm_iNumCodes, /*out*/ int[]pm_iArraySpec)
	{
		int lv_iSplitSize, lv_iBlockNum1, lv_iBlockNum2;
		int lv_iCodeLength, lv_iEccLength, lv_iDataLength;

		// 检查最大分组长度
		for (lv_iSplitSize = 1; (pm_iNumCodes / lv_iSplitSize) >= UCSDCodeDef.SD_BLOCK_M_MAX_CODES; ++lv_iSplitSize) ;

		lv_iCodeLength = pm_iNumCodes / lv_iSplitSize;
		lv_iEccLength = GetECCNumCodes(lv_iCodeLength, 1);
		lv_iDataLength = lv_iCodeLength - lv_iEccLength;

		lv_iBlockNum2 = pm_iNumCodes % lv_iSplitSize;
		lv_iBlockNum1 = lv_iSplitSize - lv_iBlockNum2;
		if (lv_iBlockNum2 == 0)
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = 0; // Block Number 2
			pm_iArraySpec[4] = 0; // Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
		else
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = lv_iBlockNum2; // Block Number 2
			pm_iArraySpec[4] = pm_iArraySpec[1] + 1;// Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
	}

	/**
	 * Same layout as GetBlockInfoL, using SD_BLOCK_Q_MAX_CODES and ECC level 2.
	 */
	private static void GetBlockInfoQ(int pm_iNumCodes, /*out*/ int[]pm_iArraySpec)
	{
		int lv_iSplitSize, lv_iBlockNum1, lv_iBlockNum2;
		int lv_iCodeLength, lv_iEccLength, lv_iDataLength;

		// 检查最大分组长度
		for (lv_iSplitSize = 1; (pm_iNumCodes / lv_iSplitSize) >= UCSDCodeDef.SD_BLOCK_Q_MAX_CODES; ++lv_iSplitSize) ;

		lv_iCodeLength = pm_iNumCodes / lv_iSplitSize;
		lv_iEccLength = GetECCNumCodes(lv_iCodeLength, 2);
		lv_iDataLength = lv_iCodeLength - lv_iEccLength;

		lv_iBlockNum2 = pm_iNumCodes % lv_iSplitSize;
		lv_iBlockNum1 = lv_iSplitSize - lv_iBlockNum2;
		if (lv_iBlockNum2 == 0)
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = 0; // Block Number 2
			pm_iArraySpec[4] = 0; // Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
		else
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = lv_iBlockNum2; // Block Number 2
			pm_iArraySpec[4] = pm_iArraySpec[1] + 1;// Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
	}

	/**
	 * Same layout as GetBlockInfoL, using SD_BLOCK_H_MAX_CODES and ECC level 3.
	 */
	private static void GetBlockInfoH(int pm_iNumCodes, /*out*/ int[]pm_iArraySpec)
	{
		int lv_iSplitSize, lv_iBlockNum1, lv_iBlockNum2;
		int lv_iCodeLength, lv_iEccLength, lv_iDataLength;

		// 检查最大分组长度
		for (lv_iSplitSize = 1; (pm_iNumCodes / lv_iSplitSize) >= UCSDCodeDef.SD_BLOCK_H_MAX_CODES; ++lv_iSplitSize) ;

		lv_iCodeLength = pm_iNumCodes / lv_iSplitSize;
		lv_iEccLength = GetECCNumCodes(lv_iCodeLength, 3);
		lv_iDataLength = lv_iCodeLength - lv_iEccLength;

		lv_iBlockNum2 = pm_iNumCodes % lv_iSplitSize;
		lv_iBlockNum1 = lv_iSplitSize - lv_iBlockNum2;
		if (lv_iBlockNum2 == 0)
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = 0; // Block Number 2
			pm_iArraySpec[4] = 0; // Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}
		else
		{
			pm_iArraySpec[0] = lv_iBlockNum1;// Block Number 1
			pm_iArraySpec[1] = lv_iDataLength;// Data Codes in block 1
			pm_iArraySpec[2] = lv_iEccLength;// ECC codes  in block 1

			pm_iArraySpec[3] = lv_iBlockNum2; // Block Number 2
			pm_iArraySpec[4] = pm_iArraySpec[1] + 1;// Data Codes in block 2
			//Block 中ECC码的数量永远是相同的
		}                
	}

	/// <summary>
	/// 获取ECC码的长度
	/// </summary>
	private static int GetECCNumCodes(int pm_iNumCodes, int pm_btLevel)
	{
		// Rounds codes times rate to the nearest integer and doubles it; for 40 codes at level 0,
		// 2.8 + 0.5 truncates to 3, giving 6 ECC codes.
		return (int)(pm_iNumCodes * sv_dbComputeRateECC[pm_btLevel & 3] + 0.5) << 1;
	}

	/**
	 * Returns the width in bits of a segment's count field, or -1 when the version is not below
	 * SD_MAX_VERSION.
	 */
	public static int GetNumCountBitsByVersionAndMode(int pm_btSDVersion, UESDMode pm_ueMode)
	{
		if (pm_btSDVersion < UCSDCodeDef.SD_MAX_VERSION)
		{
			int lv_iCodeWords = GetCapacityInBytesByVersion(pm_btSDVersion);

			// Uses the level-0 rate, the smallest in the table, so the data capacity and the count
			// width cover the longest segment any level allows.
			int lv_iNumDataWords = lv_iCodeWords - (((int)(lv_iCodeWords * sv_dbComputeRateECC[0] + 0.5)) << 1);

			int lv_iNumCountBytes = 0;

			switch (pm_ueMode)
			{
				case SD_MODE_BYTE:
					lv_iNumCountBytes = lv_iNumDataWords;
					break;
				case SD_MODE_ALNUM:
					// Converts data bits to the largest character count for the mode: 11 bits per
					// two alphanumerics, 10 per three digits, 13 per hanzi or kanji character.
					lv_iNumCountBytes = ((int)(lv_iNumDataWords * 8 * 2 * 1.0 / 11 + 0.5));
					break;
				case SD_MODE_NUM:
					lv_iNumCountBytes = ((int)(lv_iNumDataWords * 8 * 3 * 1.0 / 10 + 0.5));
					break;
				case SD_MODE_KANJI:
				case SD_MODE_HANZI:
					lv_iNumCountBytes = ((int)(lv_iNumDataWords * 8 * 1.0 / 13 + 0.5));
					break;
			}

			// Modes not listed leave the count at 0, which gives a width of 0. With 100 data
			// words, numeric mode gives 240 characters and a width of 8 bits.
			return ILog2(lv_iNumCountBytes);
		}
		
		return -1;
	}

	/**
	 * Returns the number of binary digits in _v, 0 for zero; for 240 the shifts collect 4, 2 and
	 * 1, and the remaining 1 bit adds one more, giving 8.
	 */
	public static int ILog2(int _v)
    {
        int r;
        int shift;

		r =     (_v & ~0xffff       ) != 0 ? 16 : 0; _v >>= r;
        shift = (_v & 0xff00        ) != 0 ? 8  : 0; _v >>= shift; r |= shift;
        shift = (_v & 0xf0          ) != 0 ? 4  : 0; _v >>= shift; r |= shift;
        shift = (_v & 0xc           ) != 0 ? 2  : 0; _v >>= shift; r |= shift;
        shift = (_v & 0x2           ) != 0 ? 1  : 0; _v >>= shift; r |= shift;
        if(_v != 0)
        {
        	++r;
        }

        return r;
    }

	/// <summary>
	/// 根据版本获取数据空间大小
	/// </summary>
	public static int GetCapacityInBytesByVersion(int pm_btSDVersion)
	{
		if (pm_btSDVersion < UCSDCodeDef.SD_MAX_VERSION)
		{
			// Each version adds 8 modules to the side, starting from SD_MIN_MODULE_SIZE at version
			// 1.
			int lv_iModuleSize = (((pm_btSDVersion - 1) << 3) + UCSDCodeDef.SD_MIN_MODULE_SIZE);

			// Takes the square area minus four times the side minus 176 fixed bits; a side of 20
			// would give 400 - 80 - 176 = 144 bits, 18 bytes, truncated to whole bytes.
			int lv_iBitsCapacity = (lv_iModuleSize * lv_iModuleSize - (lv_iModuleSize << 2) - 176);// see soft fixed zone

			return (lv_iBitsCapacity / 8);
		}
		
		return -1;
	}

	//////////////////////////////////////////////////////////////////////////////
	/// <summary>
	/// 根据记数字节的数量和纠错标准计算各种分区的信息
	/// </summary>
	public static boolean GetBlockInfoByNumAndLevel(int pm_iNumCodes, int pm_btECCLevel,
											/*out*/int[] pm_iArraySpec)
	{
		// Below 25 codes the array is left untouched and false is returned.
		if (pm_iNumCodes < 25)
		{
			return false;
		}

		// Masking with 3 maps any level value to one of the four cases, so the switch always fills
		// the array.
		switch(pm_btECCLevel & 3)// 0 - 2 or 3 对应L M Q H
		{
			//四个等级L M Q H,对应的ECC水平为0.07 - 0.15 - 0.25 - 0.3
			case 0:
				GetBlockInfoL(pm_iNumCodes, pm_iArraySpec);
				break;
			case 1:
				GetBlockInfoM(pm_iNumCodes, pm_iArraySpec);
				break;
			case 2:
				GetBlockInfoQ(pm_iNumCodes, pm_iArraySpec);
				break;
			case 3:
				GetBlockInfoH(pm_iNumCodes, pm_iArraySpec);
				break;
		}

		return true;
	}

	
	//////////////////////////////////////////////////////////////////////////////////////////////
	public static int R_S_BlockNum(int[] pm_iArraySpec)
	{
		return( pm_iArraySpec[0] + pm_iArraySpec[3] );
	}

	public static int R_S_DataLength(int[] pm_iArraySpec)
	{
		// Total data codes across both block groups.
		return( pm_iArraySpec[0] * pm_iArraySpec[1] + pm_iArraySpec[3] * pm_iArraySpec[4] );
	}              

	public static int R_S_EccLength(int[] pm_iArraySpec)
	{
		// Both groups share the same ECC count per block, stored in slot 2.
		return( (pm_iArraySpec[0] + pm_iArraySpec[3]) * pm_iArraySpec[2] );
	}

	public static int R_S_BlockNum1(int[] pm_iArraySpec)
    {
        return( pm_iArraySpec[0] );
    }

    public static int R_S_BlockNum2(int[] pm_iArraySpec)
    {
        return( pm_iArraySpec[3] );
    }

    public static int R_S_DataCodes1(int[] pm_iArraySpec)
    {
        return( pm_iArraySpec[1] );
    }

    public static int R_S_EccCodes1(int[] pm_iArraySpec)
    {
        return( pm_iArraySpec[2] );
    }

    public static int R_S_DataCodes2(int[] pm_iArraySpec)
    {
        return( pm_iArraySpec[4] );
    }

    public static int R_S_EccCodes2(int[] pm_iArraySpec)
    {
        // Reads slot 2 because block-2 blocks have the same ECC count as block-1 blocks.
        return( pm_iArraySpec[2] );
    }
	
	
	//////////////////////////////////////////////////////////////////////////
	
	static void SplitString(byte[] pm_pbtSrc, USSDCodeData /*out*/pm_usCodeData)
    {
        // Entries are appended to pm_usCodeData in input order, one per segment.
        int lv_pbtCur      = 0;
        int lv_iCurLength = 0;
        int lv_iSubCount  = pm_pbtSrc.length;
        
        UESDMode mode = UESDMode.SD_MODE_NULL;

        //进行模式识别
        while (lv_iSubCount > 0)
        {
            // Every branch below must return a positive length; a zero would leave the position
            // unchanged and repeat the same call forever.
            mode = IdentifyMode(pm_pbtSrc,lv_pbtCur);

            switch (mode)
            {
                case SD_MODE_NUM:
                    lv_iCurLength = EatNum(pm_usCodeData,pm_pbtSrc,lv_pbtCur);
                    break;
                case SD_MODE_ALNUM:
                    lv_iCurLength = EatAN(pm_usCodeData, pm_pbtSrc,lv_pbtCur);
                    break;

                // 汉字模式
                case SD_MODE_HANZI:
                    if (sv_ueModeHint == UESDMode.SD_MODE_HANZI)
                    {
                        lv_iCurLength = EatHanzi(pm_usCodeData, pm_pbtSrc,lv_pbtCur);
                    }
                    else
                    {
                        // Without the hanzi hint the bytes are treated as a byte segment.
                        lv_iCurLength = Eat8B(pm_usCodeData,pm_pbtSrc,lv_pbtCur);
                    }
                    break;

                default:
                    lv_iCurLength = Eat8B(pm_usCodeData, pm_pbtSrc,lv_pbtCur);
                    break;
            }

            // The position and the remaining count move together, so the loop ends exactly at the
            // end of the input.
            lv_pbtCur          += lv_iCurLength;
            lv_iSubCount       -= lv_iCurLength;
        }
    }
	
	/**
	 * Writes a new array into pm_pbtDst[0], holding every entry's bytes in order, so a split input
	 * is joined back in its original order.
	 */
	public static void RebuildString(USSDCodeData pm_usSDCodeData, /*inout*/byte[][] pm_pbtDst)
    {
        int lv_iStrSize = USSDCodeData.GetDataSize(pm_usSDCodeData);
        // One byte more than GetDataSize is allocated and zero-filled, leaving a trailing zero
        // after the copied data.
        int lv_iDstLength = lv_iStrSize + 1;            
        
        pm_pbtDst[0] = new byte[lv_iDstLength];
        CMemory.Fill(pm_pbtDst[0], 0, lv_iDstLength, (byte)0);
        
        int lv_pbtCur = 0;
        int lv_iLoc = 0;

        for ( lv_iLoc = 0; lv_iLoc < pm_usSDCodeData.nentries; ++lv_iLoc )
        {
        	USSDCodeDataEntry lv_usDataEntry = pm_usSDCodeData.entries[lv_iLoc];
            CMemory.Copy(pm_pbtDst[0],lv_pbtCur,lv_usDataEntry.data.buf,0, lv_usDataEntry.data.len);
            lv_pbtCur          += lv_usDataEntry.data.len;
        }            
    }
	
}
