// Part of the invoice server stand-in (see StubServer): the points store and the user's coupons.
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;
import com.solreto.invoicecheck.hand.InterFace.ScoreType;

import java.util.ArrayList;
import java.util.List;

/**
 * UCOUPONS_TYPE, UCOUPONS_LIST, UCOUPONS, EXCHANGE_COUPONS, RECEIVEUSEDRECORD_EXCHANGE_LIST, RECEIVEUSEDRECORD and
 * COUPONS_USE, on the tables of data/store.json:
 * coupon_types {ct_id, ct_name};
 * coupons {c_id, ct_id, b_id, b_name, b_summary, c_name, c_degree, c_score (price in points), c_create_time,
 * c_circulation (issued), c_receive_amount (exchanged so far), c_amount (left in stock; 999999999 = unlimited),
 * c_begin_time, c_end_time "yyyy-MM-dd", c_detail};
 * coupon_records {rur_id, u_id, c_id, r_create_time, r_used, r_use_time}: one row per coupon a user holds.
 * An exchange books -(c_score x amount) of type EXCHANGE in the points ledger (Points).
 */
final class StoreHandles {

	static final int UNLIMITED = 999999999;
	/** States the app reads: -4 no session, -15 expired, -17 used, -18 missing; -2 and -3 are the store's own. */
	static final int TOO_FEW_POINTS = -2, NO_STOCK = -3, EXPIRED = -15, USED = -17, MISSING = -18;

	private StoreHandles() {
	}

	static void register() {
		StubServer.on(Handle.UCOUPONS_TYPE, call -> call.ok(StubServer.store().table("coupon_types")));
		StubServer.on(Handle.UCOUPONS_LIST, StoreHandles::couponList);
		StubServer.on(Handle.UCOUPONS, StoreHandles::coupon);
		StubServer.on(Handle.EXCHANGE_COUPONS, StoreHandles::exchange);
		StubServer.on(Handle.RECEIVEUSEDRECORD_EXCHANGE_LIST, StoreHandles::recordList);
		StubServer.on(Handle.RECEIVEUSEDRECORD, StoreHandles::record);
		StubServer.on(Handle.COUPONS_USE, StoreHandles::use);
	}

	/** {page, rows, isPage, type ("" = all)} → {rows, list}: the coupons still valid today, of that type. */
	static void couponList(StubServer.Call call) {
		JsonObject p = call.json();
		String type = p.has("type") ? p.get("type").getAsString() : "";
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject c : StubServer.store().table("coupons")) {
			if (!expired(c) && (type.isEmpty() || type.equals(c.get("ct_id").getAsString()))) {
				found.add(Store.pick(c, "c_id", "c_name", "c_degree", "c_circulation", "c_receive_amount", "c_begin_time",
						"c_end_time", "c_amount"));
			}
		}
		call.ok(Store.page(p, found));
	}

	/** param c_id → the coupon with its type name. */
	static void coupon(StubServer.Call call) {
		JsonObject c = StubServer.store().find("coupons", "c_id", String.valueOf(call.param));
		if (c == null) {
			call.fail(MISSING, "优惠券不存在");
			return;
		}
		JsonObject data = c.deepCopy();
		data.addProperty("ct_name", typeName(c));
		call.ok(data);
	}

	/** {u_id, c_id, amount} → state: the session's user pays c_score x amount points and gets amount coupons. */
	static void exchange(StubServer.Call call) {
		JsonObject user = call.login();
		JsonObject p = call.json();
		JsonObject c = StubServer.store().find("coupons", "c_id", p.get("c_id").getAsString());
		int amount = p.get("amount").getAsInt();
		if (user == null) {
			return;
		} else if (c == null) {
			call.fail(MISSING, "优惠券不存在");
		} else if (c.get("c_amount").getAsInt() != UNLIMITED && c.get("c_amount").getAsInt() < amount) {
			call.fail(NO_STOCK, "库存不足");
		} else if (Points.total(user) < (long) c.get("c_score").getAsInt() * amount) {
			call.fail(TOO_FEW_POINTS, "积分不足");
		} else {
			Points.add(user, ScoreType.EXCHANGE.name(), -c.get("c_score").getAsInt() * amount);
			if (c.get("c_amount").getAsInt() != UNLIMITED) {
				c.addProperty("c_amount", c.get("c_amount").getAsInt() - amount);
			}
			c.addProperty("c_receive_amount", c.get("c_receive_amount").getAsInt() + amount);
			List<JsonObject> records = StubServer.store().table("coupon_records");
			for (int i = 0; i < amount; i++) {
				JsonObject r = new JsonObject();
				r.addProperty("rur_id", String.valueOf(9001 + records.size()));
				r.add("u_id", user.get("u_id"));
				r.add("c_id", c.get("c_id"));
				r.addProperty("r_create_time", Points.now());
				r.addProperty("r_used", false);
				records.add(r);
			}
			call.ok(null);
		}
	}

	/** {page, rows, isPage, u_id, ct_id ("" = all)} → {rows, list}: the session user's unused coupons, newest first. */
	static void recordList(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		JsonObject p = call.json();
		String type = p.has("ct_id") ? p.get("ct_id").getAsString() : "";
		List<JsonObject> found = new ArrayList<>();
		for (JsonObject r : StubServer.store().table("coupon_records")) {
			JsonObject c = StubServer.store().find("coupons", "c_id", r.get("c_id").getAsString());
			if (Store.mine(r, user) && !r.get("r_used").getAsBoolean()
					&& (type.isEmpty() || type.equals(c.get("ct_id").getAsString()))) {
				JsonObject row = Store.pick(c, "c_id", "c_name", "c_degree", "c_begin_time", "c_end_time", "b_name");
				row.addProperty("ct_name", typeName(c));
				row.add("rur_id", r.get("rur_id"));
				found.add(0, row);
			}
		}
		call.ok(Store.page(p, found));
	}

	/** param rur_id → the session user's coupon. */
	static void record(StubServer.Call call) {
		JsonObject r = ownRecord(call);
		if (r != null) {
			JsonObject c = StubServer.store().find("coupons", "c_id", r.get("c_id").getAsString());
			JsonObject data = Store.pick(c, "c_name", "c_degree", "b_name", "c_score", "c_begin_time", "c_end_time",
					"c_detail");
			data.addProperty("ct_name", typeName(c));
			call.ok(data);
		}
	}

	/** param rur_id → state: marks the session user's coupon used, unless used already or past its end. */
	static void use(StubServer.Call call) {
		JsonObject r = ownRecord(call);
		if (r == null) {
			return;
		}
		if (r.get("r_used").getAsBoolean()) {
			call.fail(USED, "已使用");
		} else if (expired(StubServer.store().find("coupons", "c_id", r.get("c_id").getAsString()))) {
			call.fail(EXPIRED, "已过期");
		} else {
			r.addProperty("r_used", true);
			r.addProperty("r_use_time", Points.now());
			call.ok(null);
		}
	}

	/** The record param names if it belongs to the session's user; otherwise fails the call and gives null. */
	private static JsonObject ownRecord(StubServer.Call call) {
		JsonObject user = call.login();
		JsonObject r = StubServer.store().find("coupon_records", "rur_id", String.valueOf(call.param));
		if (user == null) {
			return null;
		} else if (r == null || !Store.mine(r, user)) {
			call.fail(MISSING, "优惠券不存在");
		} else {
			return r;
		}
		return null;
	}


	/** Whether the coupon's last day is before the server's today. */
	private static boolean expired(JsonObject c) {
		return c.get("c_end_time").getAsString().compareTo(Points.now().substring(0, 10)) < 0;
	}

	private static String typeName(JsonObject c) {
		JsonObject t = StubServer.store().find("coupon_types", "ct_id", c.get("ct_id").getAsString());
		return t == null ? "" : t.get("ct_name").getAsString();
	}
}
