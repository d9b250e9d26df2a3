package com.solreto.invoicecheck.scan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

import LanreZa.UCIdentifyJSBarcodeMainCtrl;
import LanreZa.UCPoint;
import LanreZa.UCRunLenCode;
import LorleZo.CRect;
import LorleZo.UCSDCodeData;
import LorleZo.UCSDCodeDataParse;
import LorleZo.USSDCodeData;
import LorleZo.USSDCodeDataEntry;
import LorleZo.UESDMode;
import SelreLin.UCSharp;
import SelreLin.UCZBinary;

/**
 * The invoice-code decoder (LanreZa.UCIdentifyJSBarcodeMainCtrl) on frames drawn by
 * SymbolPainter. A decoded text ends with '\0'.
 */
public class DecoderTest {
	/**
	 * This is the size of one module in pixels.
	 */
	private static final int MODULE = 4;

	/** Decodes the grid drawn upright, 20 px from the edges of a frame just big enough. */
	private static String decode(boolean[][] grid) {
		// There is a 20 px margin on each side. For example, a 21-module grid gives 21*4+40 = 124
		// px.
		int side = grid.length * MODULE + 40;
		return new UCIdentifyJSBarcodeMainCtrl().IdentifyJSBarcode(SymbolPainter.frame(grid, MODULE, 0, 20, 20, side, side), side, side);
	}

	/** Flips the modules of the rows x columns block with its top-left module at (row, column). */
	private static boolean[][] flip(boolean[][] grid, int row, int column, int rows, int columns) {
		// The grid is flipped in place, and the same array is returned.
		for (int r = row; r < row + rows; r++)
			for (int c = column; c < column + columns; c++)
				grid[r][c] = !grid[r][c];
		return grid;
	}

	// Data modes

	@Test
	public void numericText() {
		assertEquals("20240131144031900111\0", decode(SymbolPainter.grid("20240131144031900111", 1, 1)));
	}

	@Test
	public void alphanumericText() {
		assertEquals("INVOICE NO. 12345678/A\0", decode(SymbolPainter.grid("INVOICE NO. 12345678/A", 1, 1)));
	}

	@Test
	public void byteTextIsReadAsGb2312() {
		assertEquals("Invoice 发票, amount 100.00\0", decode(SymbolPainter.grid("Invoice 发票, amount 100.00", 2, 1)));
	}

	@Test
	public void hanziText() {
		assertEquals("增值税专用发票\0", decode(SymbolPainter.grid("增值税专用发票", 1, 1)));
	}

	// Error correction and the copies of header and version

	@Test
	public void errorCorrectionRepairsAFewDamagedModules() {
		// A 4×4 block of 16 modules is repaired.
		assertEquals("144031900111\0", decode(flip(SymbolPainter.grid("144031900111", 1, 3), 11, 11, 4, 4)));
	}

	@Test
	public void tooManyDamagedModulesGiveNull() {
		// A 12×12 block of 144 modules is more than can be corrected.
		assertNull(decode(flip(SymbolPainter.grid("144031900111", 1, 3), 7, 7, 12, 12)));
	}

	@Test
	public void headerDamagedAtTheStartIsReadAtTheEnd() {
		// The first header word is read from row 2, columns 4 to 18.
		assertEquals("144031900111\0", decode(flip(SymbolPainter.grid("144031900111", 1, 1), 2, 4, 1, 10)));
	}

	@Test
	public void largerVersionWithOneDamagedVersionStripIsRead() {
		boolean[][] grid = SymbolPainter.grid("144031900111,12345678", 4, 1);
		int dim = grid.length;
		// Three wrong modules in the left strip (column 1, rows dim-5 up to dim-19).
		for (int row : new int[] { dim - 5, dim - 7, dim - 9 })
			grid[row][1] = !grid[row][1];
		assertEquals("144031900111,12345678\0", decode(grid));
	}

	// Finding the symbol

	@Test
	public void largerVersion() {
		assertEquals("01,04,144031900111,12345678\0", decode(SymbolPainter.grid("01,04,144031900111,12345678", 5, 2)));
	}

	@Test
	public void turnedSymbolInALargerFrame() {
		for (int turns = 1; turns < 4; turns++)
			assertEquals("turns " + turns, "144031900111,12345678\0",
					new UCIdentifyJSBarcodeMainCtrl().IdentifyJSBarcode(SymbolPainter.frame("144031900111,12345678", 3, turns, 640, 480), 640, 480));
	}

	@Test
	public void frameWithoutSymbolGivesNull() {
		// The rest of the frame is seeded noise. The fixed seed keeps it the same on every run.
		byte[] frame = new byte[640 * 480];
		new Random(7).nextBytes(frame);
		for (int i = 0; i < 640 * 100; i++)
			frame[i] = (byte) (i / 640 % 20 < 10 ? 30 : 220);
		assertNull(new UCIdentifyJSBarcodeMainCtrl().IdentifyJSBarcode(frame, 640, 480));
	}

	// A symbol over the frame's edge; a version word read backwards by UCRunLenCode

	@Test
	public void symbolTurnedOverTheFrameEdgeGivesNull() {
		// Turned 11 degrees, centre 60 px from the top and left: its top-left corner, where the
		// left and top edge lines meet, lies just outside the frame.
		boolean[][] grid = SymbolPainter.grid("144031900111", 1, 1);
		assertNull(new UCIdentifyJSBarcodeMainCtrl().IdentifyJSBarcode(SymbolPainter.frame(grid, MODULE, 11.0, 60, 60, 200, 160), 200, 160));
	}

	@Test
	public void versionWordReadBackwardsIsFound() {
		// 0x4F97, the BCH word of 6, drawn lowest bit first (dark = 1) between two guard runs at
		// each end, 4 px a module down a one-pixel column (true = white).
		StringBuilder modules = new StringBuilder("1010");
		// The bits go lowest first, as the decoder meets them reading backwards.
		for (int i = 0; i < 15; i++)
			modules.append(0x4F97 >> i & 1);
		modules.append("0101");
		// 4 px of white lead in, then 4 px per module, for (4+15+4)*4+4 = 96 px.
		boolean[][] column = new boolean[4 + modules.length() * 4][1];
		for (int y = 0; y < column.length; y++)
			column[y][0] = y < 4 || modules.charAt(y / 4 - 1) == '0';
		UCPoint end = new UCPoint();
		end.v_iYPos = column.length;
		assertEquals(6, UCRunLenCode.SetRunLenCodeByStartEndPoint_V(column, new UCPoint(), end));
		// Reading clean modules counts no defects.
		assertEquals(0, UCRunLenCode.GetMinDefCount());
	}

	// SelreLin.UCSharp and UCZBinary, called directly (nothing calls the area sharpening, and the decoder
	// runs UCZBinary at 0.95 only after its other passes fail)

	@Test
	public void laplaceSharpOnAnAreaChangesOnlyItsInside() {
		// 100s with 120 at (1,1) and 110 at (3,3). Only (3,3) lies strictly inside the area (2,2)-(5,5): 110*9-8*100.
		int[][] img = new int[5][5];
		for (int[] row : img)
			Arrays.fill(row, 100);
		img[1][1] = 120;
		img[3][3] = 110;
		// Expected starts as a copy, so a change to any other pixel fails the test.
		int[][] expected = UCSharp.Clone2D(img);
		expected[3][3] = 190;
		UCSharp.LaplaceSharp(img, new CRect(2, 2, 5, 5));
		assertArrayEquals(expected, img);
	}

	@Test
	public void zBinaryScalesEveryWindowOfTheRow() {
		// One row: 240s, then from column 16 200s with 174 at column 27. Windows are 16 wide; at 90 % a pixel is
		// black when it + 3 < 0.9 * its window's mean: only the 174 (177 < 0.9 * 3174 / 16 = 178.5).
		int[][] img = new int[1][32];
		byte[][] bytes = new byte[1][32];
		for (int x = 0; x < 32; x++)
			bytes[0][x] = (byte) (img[0][x] = x == 27 ? 174 : x < 16 ? 240 : 200);
		int[][] expected = new int[1][32];
		Arrays.fill(expected[0], 0xff);
		expected[0][27] = 0;
		assertArrayEquals(expected, UCZBinary.GetBinarizer(img, 0.9));
		// (byte)240 is negative, so equal results need the byte overload to read pixels as
		// unsigned.
		assertArrayEquals(expected, UCZBinary.GetIntArray(UCZBinary.GetBinarizer(bytes, 0.9)));
	}

	// The mode split (UCSDCodeData.SplitString), the Hanzi segment's mode, CRect.IsRectNull

	/** The segments SplitString makes of the GB2312 text at the version, as "MODE text;" each. */
	private static String split(String text, int version) throws Exception {
		// SplitString is private, so it is reached through reflection. The null receiver below
		// works because it is static.
		Method split = UCSDCodeData.class.getDeclaredMethod("SplitString", byte[].class, USSDCodeData.class);
		split.setAccessible(true);
		USSDCodeData data = new USSDCodeData();
		data.version = version;
		// SplitString fills entries and nentries starting from an empty array.
		data.entries = new USSDCodeDataEntry[0];
		split.invoke(null, text.getBytes("GB2312"), data);
		StringBuilder segments = new StringBuilder();
		for (int i = 0; i < data.nentries; i++)
			segments.append(data.entries[i].mode).append(' ').append(new String(data.entries[i].data.buf, "GB2312")).append(';');
		return segments.toString();
	}

	@Test
	public void splitTextEndingInDigitsOrAlphanumerics() throws Exception {
		assertEquals("SD_MODE_NUM 20240131;", split("20240131", 1));
		assertEquals("SD_MODE_ALNUM INVOICE A1;", split("INVOICE A1", 1));
		assertEquals("SD_MODE_ALNUM INVOICE AB;", split("INVOICE AB", 1));
		assertEquals("SD_MODE_BYTE 发票;SD_MODE_NUM 12345678;", split("发票12345678", 1));
		assertEquals("SD_MODE_BYTE abcAB;", split("abcAB", 1));
	}

	/**
	 * The timeout turns a split that never finishes into a test failure.
	 */
	@Test(timeout = 10000)
	public void splitOfDigitsHandedToAByteSegmentEnds() throws Exception {
		assertEquals("SD_MODE_BYTE 000A;", split("000A", 1));
		assertEquals("SD_MODE_BYTE 111Aa;", split("111Aa", 2));
	}

	@Test
	public void hanziSegmentIsTaggedHanzi() throws Exception {
		USSDCodeData data = new USSDCodeData();
		data.entries = new USSDCodeDataEntry[0];
		// Version 1: mode 5, count 1 in 5 bits, 中 (D6D0) as (0xD6-0xA6)*96+0xD0-0xA1 in 13 bits, end.
		assertEquals(0, new UCSDCodeDataParse().SDCodeDataParse(data, 1, new byte[] { 0x50, (byte) 0xC8, (byte) 0xBC, 0 }));
		assertEquals(UESDMode.SD_MODE_HANZI, data.entries[0].mode);
		assertEquals("中", new String(data.entries[0].data.buf, 0, data.entries[0].data.len, "GB2312"));
	}

	@Test
	public void rectIsNullOnlyWhenAllEdgesAreZero() throws Exception {
		// IsRectNull is private, so it is called through reflection.
		Method isNull = CRect.class.getDeclaredMethod("IsRectNull");
		isNull.setAccessible(true);
		assertEquals(true, isNull.invoke(new CRect(0, 0, 0, 0)));
		assertEquals(false, isNull.invoke(new CRect(1, 2, 30, 40)));
	}
}
