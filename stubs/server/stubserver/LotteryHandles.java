// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * COMMONWEAL_ORG, DONATE, MY_LOTTERY_POOL, MY_DONATE_POOL (the donate issue) on data/lottery.json.
 */
final class LotteryHandles {

	private LotteryHandles() {
	}

	static void register() {
	}
}
