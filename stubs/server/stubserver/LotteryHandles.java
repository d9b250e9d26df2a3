// Part of the invoice server stand-in (see StubServer): the lottery pool, its draws and donations to charities.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * COMMONWEAL_ORG, DONATE, MY_LOTTERY_POOL, MY_DONATE_POOL, on the tables of data/lottery.json:
 * charities {c_code, c_name, c_logo (a path under files/)}, draws {d_id, d_time}, prizes {d_id, i_id, prize},
 * donations {u_id, i_id, c_code, checkTime, d_create_time}; and on issue 4's checks and invoices.
 * A user's lottery pool: the invoices whose first valid check was the user's scan (hand checks don't enter the draw,
 * as the result screen tells), less those the user donated. A draw has run once the server's clock is past its
 * d_time; an invoice is drawn by the first draw run after its check and wins the prize that draw holds for it, else
 * "未中奖"; till then it awaits the draw. A user may donate an invoice whose first valid check was the user's (a scan
 * or, as the result screen offers it, a hand check) once, while it awaits the draw; the charity takes its chance.
 * Each call works for the session's user; without a session it fails with -4. The app asks for whole lists
 * (isPage false), so the lists are not paged.
 */
final class LotteryHandles {

	static final String NO_PRIZE = "未中奖";

	private LotteryHandles() {
	}

	static void register() {
		StubServer.on(Handle.COMMONWEAL_ORG, LotteryHandles::commonwealOrg);
		StubServer.on(Handle.DONATE, LotteryHandles::donate);
		StubServer.on(Handle.MY_LOTTERY_POOL, LotteryHandles::lotteryPool);
		StubServer.on(Handle.MY_DONATE_POOL, LotteryHandles::donatePool);
	}

	/** param {page, rows, isPage} → [{c_code, c_name, c_logo (its URL)}]: every charity. */
	static void commonwealOrg(StubServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject c : StubServer.store().table("charities")) {
			JsonObject item = Store.pick(c, "c_code", "c_name");
			item.addProperty("c_logo", StubServer.url() + c.get("c_logo").getAsString());
			list.add(item);
		}
		call.ok(list);
	}

	/** param {i_id, c_code} → gives the invoice's chance to the charity. */
	static void donate(StubServer.Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return;
		}
		JsonObject p = call.json();
		String id = p.get("i_id").getAsString();
		JsonObject check = null;
		for (JsonObject c : StubServer.store().table("checks")) {
			if (c.get("first").getAsBoolean() && c.get("i_id").getAsString().equals(id) && mine(user, c)) {
				check = c;
			}
		}
		if (StubServer.store().find("charities", "c_code", p.get("c_code").getAsString()) == null) {
			call.fail(-18, "该公益机构不存在");
		} else if (check == null) {
			call.fail(0, "您没有该发票的抽奖机会，不能捐赠");
		} else if (StubServer.store().find("donations", "i_id", id) != null) {
			call.fail(-17, "该发票已捐赠");
		} else if (draw(check.get("s_create_time").getAsString()) != null) {
			call.fail(0, "该发票已开奖，不能捐赠");
		} else {
			JsonObject row = Store.pick(p, "i_id", "c_code");
			row.add("u_id", user.get("u_id"));
			row.add("checkTime", check.get("s_create_time"));
			row.addProperty("d_create_time", Points.now());
			StubServer.store().table("donations").add(row);
			call.ok(null);
		}
	}

	/** param {page, rows, isPage, isRunLottery} → {rows, list [{i_id, i_fpdm, i_fphm, checkTime, prize once drawn}]}. */
	static void lotteryPool(StubServer.Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return;
		}
		boolean run = call.json().get("isRunLottery").getAsBoolean();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : StubServer.store().table("checks")) {
			String id = c.get("i_id").getAsString();
			if (mine(user, c) && c.get("first").getAsBoolean() && c.get("c_type").getAsString().equals("SCAN")
					&& StubServer.store().find("donations", "i_id", id) == null) {
				JsonObject item = invoice(id, c.get("s_create_time"));
				String draw = draw(item.get("checkTime").getAsString());
				if ((draw != null) == run) {
					if (run) {
						item.addProperty("prize", prize(draw, id));
					}
					list.add(item);
				}
			}
		}
		call.ok(rows(list));
	}

	/** param {page, rows, isPage, isRunLottery} → {rows, list [{i_id, i_fpdm, i_fphm, checkTime, c_name}]}: the user's donations. */
	static void donatePool(StubServer.Call call) {
		JsonObject user = user(call);
		if (user == null) {
			return;
		}
		boolean run = call.json().get("isRunLottery").getAsBoolean();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject d : StubServer.store().table("donations")) {
			if (mine(user, d) && (draw(d.get("checkTime").getAsString()) != null) == run) {
				JsonObject item = invoice(d.get("i_id").getAsString(), d.get("checkTime"));
				item.add("c_name", StubServer.store().find("charities", "c_code", d.get("c_code").getAsString()).get("c_name"));
				list.add(item);
			}
		}
		call.ok(rows(list));
	}

	/** The d_id of the first draw run after time (the server's clock is past it), or null while awaiting. */
	private static String draw(String time) {
		JsonObject first = null;
		String now = Points.now();
		for (JsonObject d : StubServer.store().table("draws")) {
			String at = d.get("d_time").getAsString();
			if (at.compareTo(time) > 0 && at.compareTo(now) <= 0
					&& (first == null || at.compareTo(first.get("d_time").getAsString()) < 0)) {
				first = d;
			}
		}
		return first == null ? null : first.get("d_id").getAsString();
	}

	private static String prize(String draw, String id) {
		for (JsonObject p : StubServer.store().table("prizes")) {
			if (p.get("d_id").getAsString().equals(draw) && p.get("i_id").getAsString().equals(id)) {
				return p.get("prize").getAsString();
			}
		}
		return NO_PRIZE;
	}

	private static JsonObject invoice(String id, JsonElement checkTime) {
		JsonObject item = Store.pick(StubServer.store().find("invoices", "i_id", id), "i_id", "i_fpdm", "i_fphm");
		item.add("checkTime", checkTime);
		return item;
	}

	/** {rows, list} newest check first (of equal times, the later row). */
	private static JsonObject rows(List<JsonObject> list) {
		Collections.reverse(list);
		list.sort(Comparator.comparing((JsonObject i) -> i.get("checkTime").getAsString()).reversed());
		JsonObject data = new JsonObject();
		data.addProperty("rows", list.size());
		data.add("list", StubServer.GSON.toJsonTree(list));
		return data;
	}

	/** The session's user, or null after failing the call. */
	private static JsonObject user(StubServer.Call call) {
		JsonObject user = call.user();
		if (user == null) {
			call.fail(-4, "用户登录过期");
		}
		return user;
	}

	private static boolean mine(JsonObject user, JsonObject row) {
		return row.get("u_id").getAsString().equals(user.get("u_id").getAsString());
	}
}
