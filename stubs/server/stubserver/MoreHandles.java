// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * NEWS_LIST, NEWS, SUG, OPINION_LIST, OPINION_DETAIL (the more-tab issue) on data/more.json.
 */
final class MoreHandles {

	private MoreHandles() {
	}

	static void register() {
	}
}
