package com.solreto.invoicecheck.scan;

import java.nio.charset.Charset;
import java.util.Arrays;

import com.google.zxing.common.reedsolomon.GenericGF;
import com.google.zxing.common.reedsolomon.ReedSolomonEncoder;

import LorleZo.UCBCH15_5;
import LorleZo.UCRand;
import LorleZo.UCSDCodeData;
import LorleZo.UESDMode;

/**
 * Test data: draws a symbol of the invoice code, laid out as the project's decoder (LanreZa,
 * LorleZo) reads it. A symbol of version v has D = (v-1)*8+26 modules a side.
 * <ul>
 * <li>Edges: column 0 is dark on its last 23 rows, row D-1 on its first 23 columns, row 0 on its
 * last 23 columns, column D-1 on its first 23 rows. The rest of each edge alternates, light next
 * to the line, so the corner trim (which fills short white runs) sees a solid edge. The top-left
 * corner module is dark, the bottom-right one light: that tells the turn.</li>
 * <li>Version-1 as a BCH(15,5) word in four strips of the second row and column
 * (UCReadVersionInfo).</li>
 * <li>The other cells, in the order of UCRecombinationTChar.CreateMaskDataByDimension: two BCH
 * words of ECC level and key forward from the first cell and backward from the last; then the
 * Reed-Solomon blocks, interleaved, a bit being flipped where UCRand (seeded with the key) gives
 * an even value.</li>
 * </ul>
 */
public final class SymbolPainter {
	private static final int DARK = 40, LIGHT = 220, BACKGROUND = 200;
	private static final Charset GB2312 = Charset.forName("GB2312");
	private static final String ALNUM = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ $%*+-./:";

	private SymbolPainter() {
	}

	/**
	 * A camera-like frame: the text at level M in the smallest version it fits, drawn with the
	 * given module size, turned clockwise by quarterTurns, centred in a width x height grey frame.
	 */
	public static byte[] frame(String text, int moduleSize, int quarterTurns, int width, int height) {
		// Versions are tried from 1 up; the too-long error of version 30 is passed on.
		for (int version = 1;; version++) {
			try {
				boolean[][] grid = grid(text, version, 1);
				int side = grid.length * moduleSize;
				return frame(grid, moduleSize, quarterTurns, (width - side) / 2, (height - side) / 2, width, height);
			} catch (IllegalArgumentException tooLong) {
				if (version == 30) throw tooLong;
			}
		}
	}

	/**
	 * The grid drawn module by module, turned clockwise by quarterTurns, its top-left pixel at
	 * (left, top) of a width x height grey frame; one byte per pixel, row by row.
	 */
	public static byte[] frame(boolean[][] grid, int moduleSize, int quarterTurns, int left, int top, int width, int height) {
		byte[] frame = new byte[width * height];
		Arrays.fill(frame, (byte) BACKGROUND);
		int side = grid.length * moduleSize;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				int sx = x, sy = y;
				// One turn takes pixel (x, y) from (y, side-1-x), so the top-right pixel shows the
				// top-left module; a negative quarterTurns draws no turn.
				for (int turn = 0; turn < quarterTurns % 4; turn++) {
					int t = sx;
					sx = sy;
					sy = side - 1 - t;
				}
				frame[(top + y) * width + left + x] = (byte) (grid[sy / moduleSize][sx / moduleSize] ? DARK : LIGHT);
			}
		}
		return frame;
	}

	/**
	 * The modules (true = dark) of a symbol holding the text in one segment, at the given
	 * version and ECC level (0-3: L, M, Q, H). The mode follows the text: numeric for digits,
	 * alphanumeric for QR's 45 characters, Hanzi for GB2312 double-byte characters, else bytes
	 * (GB2312). Throws IllegalArgumentException when the text does not fit.
	 * <p>
	 * The key is the first from the text's hash on that leaves no run of 10 dark modules inside
	 * the edges, which the reader would take for an edge line; from version 8 up there may be
	 * none, and the key with the shortest run is used.
	 */
	public static boolean[][] grid(String text, int version, int level) {
		boolean[][] best = null;
		int bestRun = Integer.MAX_VALUE;
		// Keys are 8 bits, so at most 256 are tried; & 0xFF keeps a negative hash in range, so a
		// hash of -3 starts at key 253.
		for (int i = 0; i < 256 && bestRun >= 10; i++) {
			boolean[][] dark = grid(text, version, level, (text.hashCode() + i) & 0xFF);
			int run = longestRun(dark);
			if (run < bestRun) {
				best = dark;
				bestRun = run;
			}
		}
		return best;
	}

	private static boolean[][] grid(String text, int version, int level, int key) {
		int dim = (version - 1) * 8 + 26;
		boolean[][] dark = new boolean[dim][dim];
		for (int i = 0; i < dim; i++) {
			// Column 0 and row 0 match by index; for dim 26, indices 3-25 are dark, then 2 light,
			// 1 dark, 0 light.
			dark[i][0] = dark[0][i] = i >= dim - 23 || (dim - 24 - i) % 2 != 0;
			// dim is always even (26, 34, ...), so this alternation ends light at the bottom-right
			// corner.
			dark[i][dim - 1] = dark[dim - 1][i] = i < 23 || (i - 23) % 2 != 0;
		}
		// This must come after the loop, which leaves index 0 light.
		dark[0][0] = true;
		int versionWord = bch(version - 1);
		for (int i = 4; i < 19; i++) {
			// The column-1 and row-1 strips run most significant bit first from index dim-5; the
			// other two run least significant bit first from index 4.
			dark[dim - 1 - i][1] = dark[1][dim - 1 - i] = bit(versionWord, 18 - i);
			dark[i][dim - 2] = dark[dim - 2][i] = bit(versionWord, i - 4);
		}

		int[] spec = new int[5];
		UCSDCodeData.GetBlockInfoByNumAndLevel(UCSDCodeData.GetCapacityInBytesByVersion(version), level, spec);
		byte[] code = codeBytes(dataBytes(text, version, UCSDCodeData.R_S_DataLength(spec)), spec);

		int[] cells = new int[dim * dim];
		int count = 0;
		for (int r = 0; r < dim; r++)
			for (int c = 0; c < dim; c++)
				if (open(r, c, dim))
					cells[count++] = r * dim + c;
		// The first word holds the level and the key's top 3 bits, the second the key's low 5
		// bits: key 183 at level 1 gives 13 and 23.
		int header = bch((level << 3) | (key >> 5)) << 15 | bch(key & 0x1F);
		// The header is written twice, most significant bit first, forward from the first cell and
		// backward from the last.
		for (int i = 0; i < 30; i++) {
			set(dark, cells[i], bit(header, 29 - i));
			set(dark, cells[count - 1 - i], bit(header, 29 - i));
		}
		// Seed just before the data loop, because each data cell takes the next value in turn.
		// Cells past the code take a 0 bit, so they end dark on even values.
		UCRand.SetSRand(key);
		for (int i = 30, n = 0; i < count - 30; i++, n++)
			set(dark, cells[i], (UCRand.GetRandVal() % 2 != 0) == (n < code.length * 8 && bit(code[n / 8], 7 - n % 8)));
		return dark;
	}

	/** The data codewords: mode, count, text, terminator, padding. */
	private static byte[] dataBytes(String text, int version, int length) {
		byte[] gb = text.getBytes(GB2312);
		StringBuilder bits = new StringBuilder();
		// An empty text fails here but passes the alphanumeric test, which gives a count of 0.
		if (text.matches("[0-9]+")) {
			add(add(bits, 1, 4), gb.length, UCSDCodeData.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_NUM));
			for (int i = 0; i < gb.length; i += 3) {
				int n = Math.min(3, gb.length - i);
				// Groups of 3, 2 or 1 digits take 10, 7 or 4 bits: "12345" gives 123 and 45.
				add(bits, Integer.parseInt(text.substring(i, i + n)), n * 3 + 1);
			}
		} else if (text.chars().allMatch(ch -> ALNUM.indexOf(ch) >= 0)) {
			add(add(bits, 2, 4), gb.length, UCSDCodeData.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_ALNUM));
			for (int i = 0; i + 1 < gb.length; i += 2)
				add(bits, ALNUM.indexOf(text.charAt(i)) * 45 + ALNUM.indexOf(text.charAt(i + 1)), 11);
			if (gb.length % 2 != 0)
				add(bits, ALNUM.indexOf(text.charAt(gb.length - 1)), 6);
		} else if (isHanzi(gb)) {
			add(add(bits, 5, 4), gb.length / 2, UCSDCodeData.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_HANZI));
			for (int i = 0; i < gb.length; i += 2) {
				int hi = gb[i] & 0xff;
				// 0xB1 0xA2 gives 11*96+1 = 1057; the largest pair, 0xF9 0xFD, gives 8060, which
				// fits in 13 bits.
				add(bits, (hi - (hi < 0xB0 ? 0xA1 : 0xA6)) * 96 + (gb[i + 1] & 0xff) - 0xA1, 13);
			}
		} else {
			add(add(bits, 3, 4), gb.length, UCSDCodeData.GetNumCountBitsByVersionAndMode(version, UESDMode.SD_MODE_BYTE));
			for (byte b : gb)
				add(bits, b & 0xff, 8);
		}
		if (bits.length() > length * 8) throw new IllegalArgumentException("text too long for version " + version);
		add(bits, 0, Math.min(4, length * 8 - bits.length()));
		// Zero bits up to the next byte boundary: 21 bits get 3 more.
		add(bits, 0, -bits.length() & 7);
		for (int pad = 0; bits.length() < length * 8; pad++)
			add(bits, pad % 2 == 0 ? 0xEC : 0x11, 8);
		byte[] data = new byte[length];
		for (int i = 0; i < length; i++)
			data[i] = (byte) Integer.parseInt(bits.substring(i * 8, i * 8 + 8), 2);
		return data;
	}

	/** GB2312 double-byte characters only, with the bounds the decoder's mode split uses. */
	private static boolean isHanzi(byte[] gb) {
		for (int i = 0; i < gb.length; i += 2) {
			int hi = gb[i] & 0xff, lo = i + 1 < gb.length ? gb[i + 1] & 0xff : 0;
			if (lo <= 0xA1 || lo >= 0xFE || !(hi > 0xA1 && hi < 0xAA || hi > 0xB0 && hi < 0xFA)) return false;
		}
		return true;
	}

	/** Splits the data into the blocks of spec, adds each block's ECC and interleaves them. */
	private static byte[] codeBytes(byte[] data, int[] spec) {
		int blocks = UCSDCodeData.R_S_BlockNum(spec), ecc = spec[2];
		int[][] block = new int[blocks][];
		for (int b = 0, pos = 0; b < blocks; b++) {
			block[b] = new int[(b < spec[0] ? spec[1] : spec[4]) + ecc];
			for (int i = 0; i < block[b].length - ecc; i++)
				block[b][i] = data[pos++] & 0xff;
			new ReedSolomonEncoder(GenericGF.QR_CODE_FIELD_256).encode(block[b], ecc);
		}
		byte[] code = new byte[data.length + blocks * ecc];
		int pos = 0;
		// Data bytes interleave across blocks, and shorter blocks drop out: blocks of 3 and 4
		// bytes give a0 b0 a1 b1 a2 b2 b3.
		for (int i = 0; i < Math.max(spec[1], spec[4]); i++)
			for (int b = 0; b < blocks; b++)
				if (i < block[b].length - ecc) code[pos++] = (byte) block[b][i];
		for (int i = 0; i < ecc; i++)
			for (int b = 0; b < blocks; b++)
				code[pos++] = (byte) block[b][block[b].length - ecc + i];
		return code;
	}

	/** The longest run of dark modules in a row or a column, the edges left out. */
	private static int longestRun(boolean[][] dark) {
		int longest = 0;
		for (int i = 1; i < dark.length - 1; i++)
			for (int j = 1, row = 0, column = 0; j < dark.length - 1; j++) {
				row = dark[i][j] ? row + 1 : 0;
				column = dark[j][i] ? column + 1 : 0;
				longest = Math.max(longest, Math.max(row, column));
			}
		return longest;
	}

	/** Whether the decoder's mask leaves the cell to header and data. */
	private static boolean open(int r, int c, int dim) {
		// The excluded 23-module runs are longer than the 15-module version strips, so the modules
		// beside the strips stay light.
		return !(r == 0 || c == 0 || r == dim - 1 || c == dim - 1 || r < 4 && c < 4 || r >= dim - 4 && c >= dim - 4
				|| c == 1 && r >= dim - 23 || c == dim - 2 && r < 23 || r == 1 && c >= dim - 23 || r == dim - 2 && c < 23);
	}

	private static int bch(int value) {
		int[] word = new int[1];
		UCBCH15_5.EnCode(value, word);
		return word[0];
	}

	private static StringBuilder add(StringBuilder bits, int value, int count) {
		// Most significant bit first; only the low count bits of value are kept.
		for (int i = count - 1; i >= 0; i--)
			bits.append(bit(value, i) ? '1' : '0');
		return bits;
	}

	private static void set(boolean[][] dark, int cell, boolean value) {
		dark[cell / dark.length][cell % dark.length] = value;
	}

	private static boolean bit(int value, int index) {
		return (value >> index & 1) != 0;
	}

	/**
	 * The grid drawn turned clockwise by any angle in degrees about its centre, which lies at
	 * (centreX, centreY) of a width x height grey frame; each pixel takes the module under its centre.
	 */
	public static byte[] frame(boolean[][] grid, int moduleSize, double degrees, double centreX, double centreY, int width, int height) {
		byte[] frame = new byte[width * height];
		double half = grid.length * moduleSize / 2.0, cos = Math.cos(Math.toRadians(degrees)), sin = Math.sin(Math.toRadians(degrees));
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dx = x + 0.5 - centreX, dy = y + 0.5 - centreY;
				// Floor, not a cast, so a point just outside the top or left edge gives -1 and
				// stays background.
				int c = (int) Math.floor((cos * dx + sin * dy + half) / moduleSize), r = (int) Math.floor((cos * dy - sin * dx + half) / moduleSize);
				boolean inside = r >= 0 && c >= 0 && r < grid.length && c < grid.length;
				frame[y * width + x] = (byte) (!inside ? BACKGROUND : grid[r][c] ? DARK : LIGHT);
			}
		}
		return frame;
	}
}
