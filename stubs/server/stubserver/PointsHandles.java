// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * USERCENTER_3, CURR_SIGNIN, SIGNIN, PARTAKE, QUERY_SCORE_LIST (the points issue).
 */
final class PointsHandles {

	private PointsHandles() {
	}

	static void register() {
	}
}
