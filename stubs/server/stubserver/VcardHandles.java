// Part of the invoice server stand-in (see StubServer): the payer cards.
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.util.ArrayList;
import java.util.List;

/**
 * VCARD_QUERY, VCARD_CREATE, VCARD_SHOW, VCARD_DELETE, on the table of data/vcards.json:
 * vcards {v_id, u_id, v_name, v_type (1 ID card, 2 organisation code, 3 taxpayer number), v_code}.
 * Each call works on the cards of the session's user; without a session it fails with -4.
 */
final class VcardHandles {

	private VcardHandles() {
	}

	static void register() {
		StubServer.on(Handle.VCARD_QUERY, VcardHandles::query);
		StubServer.on(Handle.VCARD_CREATE, VcardHandles::create);
		StubServer.on(Handle.VCARD_SHOW, VcardHandles::show);
		StubServer.on(Handle.VCARD_DELETE, VcardHandles::delete);
	}

	/** param {u_id, page, rows, isPage} → {rows, list [{v_id, v_name}]}: all the user's cards (the app sends isPage false). */
	static void query(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject card : StubServer.store().table("vcards")) {
			if (Store.mine(card, user)) {
				list.add(Store.pick(card, "v_id", "v_name"));
			}
		}
		call.ok(Store.page(call.json(), list));
	}

	/** param {u_id, v_name, v_type, v_code} → a new card of the user. */
	static void create(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		JsonObject p = call.json();
		if (p.get("v_name").getAsString().trim().isEmpty() || p.get("v_code").getAsString().trim().isEmpty()) {
			call.fail(0, "名片信息不完整");
			return;
		}
		int last = 0;
		for (JsonObject card : StubServer.store().table("vcards")) {
			last = Math.max(last, card.get("v_id").getAsInt());
		}
		JsonObject card = Store.pick(p, "v_name", "v_type", "v_code");
		card.addProperty("v_id", String.valueOf(last + 1));
		card.add("u_id", user.get("u_id"));
		StubServer.store().table("vcards").add(card);
		call.ok(null);
	}

	/** param v_id → {v_id, v_name, v_type, v_code} of the user's card. */
	static void show(StubServer.Call call) {
		JsonObject card = card(call);
		if (card != null) {
			call.ok(Store.pick(card, "v_id", "v_name", "v_type", "v_code"));
		}
	}

	/** param v_id → removes the user's card; another user's card is not found. */
	static void delete(StubServer.Call call) {
		JsonObject card = card(call);
		if (card != null) {
			StubServer.store().table("vcards").remove(card);
			call.ok(null);
		}
	}

	/** The user's card whose v_id is the param, or null after failing the call. */
	private static JsonObject card(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return null;
		}
		JsonObject card = StubServer.store().find("vcards", "v_id", String.valueOf(call.param));
		if (card == null || !Store.mine(card, user)) {
			call.fail(-18, "名片不存在");
			return null;
		}
		return card;
	}
}
