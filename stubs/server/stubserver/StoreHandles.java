// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * UCOUPONS_TYPE, UCOUPONS_LIST, UCOUPONS, EXCHANGE_COUPONS, RECEIVEUSEDRECORD_EXCHANGE_LIST, RECEIVEUSEDRECORD, COUPONS_USE (the store issue) on data/store.json.
 */
final class StoreHandles {

	private StoreHandles() {
	}

	static void register() {
	}
}
