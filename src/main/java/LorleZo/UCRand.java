package LorleZo;

/**
 * The C library's srand/rand (the portable generator given in the C standard): 15-bit values
 * from a 32-bit linear congruential state. The state is shared, like the C one.
 */
public class UCRand {
	private static long sv_lNext = 1;

	public static void SetSRand(int pm_iSeed) {
		// Masked so a negative seed acts as its unsigned 32-bit value.
		sv_lNext = pm_iSeed & 0xFFFFFFFFL;
	}

	/**
	 * Returns 0 to 32767.
	 */
	public static int GetRandVal() {
		sv_lNext = (sv_lNext * 1103515245L + 12345L) & 0xFFFFFFFFL;
		// Bits 16 to 30 of the state.
		return (int)((sv_lNext >> 16) & 0x7FFF);
	}
}
