// Part of the invoice server stand-in (see StubServer): the lottery pool, its draws and donations to charities.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * COMMONWEAL_ORG, DONATE, MY_LOTTERY_POOL, MY_DONATE_POOL, on the tables of data/lottery.json:
 * charities {c_code, c_name, c_logo (a path under files/)}, draws {d_id, d_time}, prizes {d_id, i_id, prize} (what
 * each draw gave which invoice), pool {u_id, i_id, checkTime, d_id, prize} (each user's lottery pool), donations
 * {u_id, i_id, c_code, checkTime, d_create_time, d_id, prize}.
 * An invoice enters the pool of the user whose scan is its first valid check (InvoiceHandles calls enter); hand
 * checks don't enter the draw, as the result screen tells. A draw has run once the server's clock is past its
 * d_time: it draws each pool or donated invoice checked before it and not drawn yet, giving it d_id and its prize
 * ("未中奖" when prizes holds none for it); a row without prize awaits the draw. Due draws run as a lottery call comes.
 * A user may donate an invoice of the user's pool while it awaits the draw: it leaves the pool for donations, where
 * the charity takes its chance.
 * The page interface/lottery/index (the home menu's 积分抽奖) tells of the draws, newest first, with the prizes of each
 * draw that has run.
 */
final class LotteryHandles {

	static final String NO_PRIZE = "未中奖";

	private LotteryHandles() {
	}

	static void register() {
		StubServer.on(Handle.COMMONWEAL_ORG, LotteryHandles::commonwealOrg);
		StubServer.on(Handle.DONATE, LotteryHandles::donate);
		StubServer.on(Handle.MY_LOTTERY_POOL, call -> list(call, "pool"));
		StubServer.on(Handle.MY_DONATE_POOL, call -> list(call, "donations"));
		StubServer.page("interface/lottery/index", LotteryHandles::page);
	}

	/** The lottery page: each draw, newest first, with its prizes once it has run. */
	static String page(String rest) {
		if (!rest.isEmpty()) {
			return null;
		}
		List<JsonObject> draws = new ArrayList<>(StubServer.store().table("draws"));
		draws.sort(Comparator.comparing((JsonObject d) -> d.get("d_time").getAsString()).reversed());
		String now = Points.now();
		StringBuilder body = new StringBuilder("<p>登录用户扫描查验的有效发票参与每期抽奖，开奖前可将抽奖机会捐赠给公益机构。</p>");
		for (JsonObject d : draws) {
			String id = d.get("d_id").getAsString();
			String at = d.get("d_time").getAsString();
			body.append("<h4>第").append(id).append("期 开奖时间 ").append(at).append("</h4>");
			if (at.compareTo(now) > 0) {
				body.append("<p>待开奖</p>");
				continue;
			}
			body.append("<ul>");
			for (JsonObject p : StubServer.store().table("prizes")) {
				if (p.get("d_id").getAsString().equals(id)) {
					JsonObject invoice = StubServer.store().find("invoices", "i_id", p.get("i_id").getAsString());
					body.append("<li>").append(p.get("prize").getAsString()).append("：发票代码 ")
							.append(invoice.get("i_fpdm").getAsString()).append(" 发票号码 ")
							.append(invoice.get("i_fphm").getAsString()).append("</li>");
				}
			}
			body.append("</ul>");
		}
		return StubServer.html("积分抽奖", body.toString());
	}

	/** A first valid check enters its user's pool when it is a scan. */
	static void enter(JsonObject check) {
		if (check.get("c_type").getAsString().equals("SCAN")) {
			JsonObject row = Store.pick(check, "u_id", "i_id");
			row.add("checkTime", check.get("s_create_time"));
			StubServer.store().table("pool").add(row);
		}
	}

	/** param {page, rows, isPage} → [{c_code, c_name, c_logo (its URL)}]: every charity (the app asks for all). */
	static void commonwealOrg(StubServer.Call call) {
		JsonArray list = new JsonArray();
		for (JsonObject c : StubServer.store().table("charities")) {
			JsonObject item = Store.pick(c, "c_code", "c_name");
			item.addProperty("c_logo", StubServer.url() + c.get("c_logo").getAsString());
			list.add(item);
		}
		call.ok(list);
	}

	/** param {i_id, c_code} → the invoice leaves the user's pool for the charity. */
	static void donate(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		runDraws();
		JsonObject p = call.json();
		String id = p.get("i_id").getAsString();
		JsonObject chance = null;
		for (JsonObject row : StubServer.store().table("pool")) {
			if (Store.mine(row, user) && row.get("i_id").getAsString().equals(id)) {
				chance = row;
			}
		}
		if (StubServer.store().find("charities", "c_code", p.get("c_code").getAsString()) == null) {
			call.fail(-18, "该公益机构不存在");
		} else if (StubServer.store().find("donations", "i_id", id) != null) {
			call.fail(-17, "该发票已捐赠");
		} else if (chance == null) {
			call.fail(0, "您的抽奖池中没有该发票，不能捐赠");
		} else if (chance.has("prize")) {
			call.fail(0, "该发票已开奖，不能捐赠");
		} else {
			StubServer.store().table("pool").remove(chance);
			JsonObject row = Store.pick(chance, "u_id", "i_id", "checkTime");
			row.add("c_code", p.get("c_code"));
			row.addProperty("d_create_time", Points.now());
			StubServer.store().table("donations").add(row);
			call.ok(null);
		}
	}

	/**
	 * MY_LOTTERY_POOL (table pool) and MY_DONATE_POOL (donations): param {page, rows, isPage, isRunLottery} →
	 * {rows, list [{i_id, i_fpdm, i_fphm, checkTime, and prize (pool) or c_name (donations)}]}: the user's rows drawn
	 * (isRunLottery) or awaiting the draw, newest check first.
	 */
	static void list(StubServer.Call call, String table) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		runDraws();
		JsonObject p = call.json();
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject row : StubServer.store().table(table)) {
			if (Store.mine(row, user) && row.has("prize") == p.get("isRunLottery").getAsBoolean()) {
				JsonObject item = Store.pick(StubServer.store().find("invoices", "i_id", row.get("i_id").getAsString()),
						"i_id", "i_fpdm", "i_fphm");
				item.add("checkTime", row.get("checkTime"));
				if (row.has("c_code")) {
					item.add("c_name", StubServer.store().find("charities", "c_code", row.get("c_code").getAsString()).get("c_name"));
				} else if (row.has("prize")) {
					item.add("prize", row.get("prize"));
				}
				list.add(item);
			}
		}
		// of equal check times, the later row first
		Collections.reverse(list);
		list.sort(Comparator.comparing((JsonObject i) -> i.get("checkTime").getAsString()).reversed());
		call.ok(Store.page(p, list));
	}

	/** Runs the draws whose time has come on the pool and donated invoices not drawn yet. */
	private static void runDraws() {
		String now = Points.now();
		for (String table : new String[] { "pool", "donations" }) {
			for (JsonObject row : StubServer.store().table(table)) {
				if (row.has("prize")) {
					continue;
				}
				JsonObject draw = null;
				for (JsonObject d : StubServer.store().table("draws")) {
					String at = d.get("d_time").getAsString();
					if (at.compareTo(row.get("checkTime").getAsString()) > 0 && at.compareTo(now) <= 0
							&& (draw == null || at.compareTo(draw.get("d_time").getAsString()) < 0)) {
						draw = d;
					}
				}
				if (draw != null) {
					row.add("d_id", draw.get("d_id"));
					row.addProperty("prize", prize(draw.get("d_id").getAsString(), row.get("i_id").getAsString()));
				}
			}
		}
	}

	private static String prize(String draw, String id) {
		for (JsonObject p : StubServer.store().table("prizes")) {
			if (p.get("d_id").getAsString().equals(draw) && p.get("i_id").getAsString().equals(id)) {
				return p.get("prize").getAsString();
			}
		}
		return NO_PRIZE;
	}
}
