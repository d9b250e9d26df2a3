// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * VCARD_QUERY, VCARD_CREATE, VCARD_SHOW, VCARD_DELETE (the payer-card issue).
 */
final class VcardHandles {

	private VcardHandles() {
	}

	static void register() {
	}
}
