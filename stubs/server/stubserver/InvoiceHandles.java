// Part of the invoice server stand-in (see StubServer).
package stubserver;

/**
 * QUERY_INVOICE, INPUT_QUERY_3, QUERY_HIS, QUERY_HIS_LIST (the check-and-history issue) on data/invoices.json.
 */
final class InvoiceHandles {

	private InvoiceHandles() {
	}

	static void register() {
	}
}
