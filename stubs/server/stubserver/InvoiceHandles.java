// Part of the invoice server stand-in (see StubServer): the invoice register, its checks and each user's history.
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * QUERY_INVOICE, INPUT_QUERY_3, QUERY_HIS and QUERY_HIS_LIST, on the tables of data/invoices.json:
 * invoices {i_id, i_fpdm (code, 12 digits), i_fphm (number, 8 digits), i_kpfmc (issuer), i_fkfmc (payer),
 * i_kjje (amount "0.00"), i_kprq (issue date yyyy-MM-dd), i_fpzt (1 normal, 2 void, 3 red-reversed, 4 blank void)};
 * checks {s_id, u_id, i_id, c_type (SCAN or INPUT), valid, first, i_sccy, i_cyrq, s_create_time}, one row per check of
 * a registered invoice by a signed-in user. A check is valid when the invoice is normal and what was scanned or
 * entered matches the register; first marks the invoice's first valid check, which books CHECK points; i_sccy: no
 * other user had validly checked the invoice before; i_cyrq: the time of the invoice's first valid check (this
 * check's time while there is none).
 * A code's text names an invoice as code,number,amount,date (yyyyMMdd), e.g. "150001420010,00321456,1280.00,20140605";
 * spaces and the decoder's trailing '\0' around it are ignored.
 * Pages of the home menu's 网络发票: interface/MyElectronInvoice/list/<u_id> lists that user's rows of table e_invoices
 * {e_id, u_id, and an invoice's fields as above}, each a link to the page's bridge open.show('<e_id>'), which opens
 * interface/MyElectronInvoice/show/<e_id>, the one invoice.
 */
final class InvoiceHandles {

	/** Points booked for an invoice's first valid check. */
	static final int CHECK_SCORE = 5;
	static final String NOT_FOUND = "未查询到该发票信息，请核对发票代码和发票号码。";

	private InvoiceHandles() {
	}

	static void register() {
		StubServer.on(Handle.QUERY_INVOICE, InvoiceHandles::queryInvoice);
		StubServer.on(Handle.INPUT_QUERY_3, InvoiceHandles::inputQuery);
		StubServer.on(Handle.QUERY_HIS, InvoiceHandles::queryHis);
		StubServer.on(Handle.QUERY_HIS_LIST, InvoiceHandles::queryHisList);
		StubServer.page("interface/MyElectronInvoice/list/", InvoiceHandles::electronList);
		StubServer.page("interface/MyElectronInvoice/show/", InvoiceHandles::electronShow);
	}

	/** The list page of user u_id's electronic invoices; null for an unknown user. */
	static String electronList(String uid) {
		JsonObject user = StubServer.store().find("users", "u_id", uid);
		if (user == null) {
			return null;
		}
		StringBuilder body = new StringBuilder("<ul>");
		for (JsonObject e : StubServer.store().table("e_invoices")) {
			if (Store.mine(e, user)) {
				body.append("<li><a href=\"javascript:open.show('").append(e.get("e_id").getAsString()).append("')\">")
						.append(e.get("i_kprq").getAsString()).append(" ").append(e.get("i_kpfmc").getAsString())
						.append(" ").append(e.get("i_kjje").getAsString()).append("元</a></li>");
			}
		}
		return StubServer.html("网络发票", body.append("</ul>").toString());
	}

	/** The page of the electronic invoice e_id; null when there is none. */
	static String electronShow(String id) {
		JsonObject e = StubServer.store().find("e_invoices", "e_id", id);
		if (e == null) {
			return null;
		}
		String[][] rows = { { "发票代码", "i_fpdm" }, { "发票号码", "i_fphm" }, { "开票方", "i_kpfmc" }, { "付款方", "i_fkfmc" },
				{ "金额", "i_kjje" }, { "开票日期", "i_kprq" } };
		StringBuilder body = new StringBuilder("<table>");
		for (String[] row : rows) {
			body.append("<tr><td>").append(row[0]).append("</td><td>").append(e.get(row[1]).getAsString()).append("</td></tr>");
		}
		return StubServer.html("电子发票", body.append("</table>").toString());
	}

	/** param: a scanned code's text → the invoice, is_warning when the code's amount or date differ from the register. */
	static void queryInvoice(StubServer.Call call) {
		String[] f = call.param == null ? new String[0] : call.param.trim().split(",");
		if (f.length < 4) {
			call.fail(0, "无法识别该二维码，请扫描发票上的二维码。");
			return;
		}
		JsonObject invoice = find(f[0].trim(), f[1].trim());
		if (invoice == null) {
			call.fail(0, NOT_FOUND);
			return;
		}
		boolean same = sameAmount(invoice, f[2]) && invoice.get("i_kprq").getAsString().replace("-", "").equals(f[3].trim());
		JsonObject data = check(call, invoice, "SCAN", same);
		data.addProperty("is_warning", !same);
		data.addProperty("warning_info", same ? "" : "二维码信息与发票登记信息不一致，请核对票面信息。");
		call.ok(data);
	}

	/** param {type, i_fpdm, i_fphm, i_kjje, i_fkfmc} → the invoice, is_equation when payer and amount match. */
	static void inputQuery(StubServer.Call call) {
		JsonObject p = call.json();
		JsonObject invoice = find(p.get("i_fpdm").getAsString(), p.get("i_fphm").getAsString());
		if (invoice == null) {
			call.fail(0, NOT_FOUND);
			return;
		}
		boolean same = sameAmount(invoice, p.get("i_kjje").getAsString())
				&& invoice.get("i_fkfmc").getAsString().equals(p.get("i_fkfmc").getAsString().trim());
		JsonObject data = check(call, invoice, "INPUT", same);
		data.addProperty("is_equation", same);
		call.ok(data);
	}

	/** param s_id → that check of the signed-in user, with its invoice. */
	static void queryHis(StubServer.Call call) {
		JsonObject user = call.user();
		JsonObject row = StubServer.store().find("checks", "s_id", String.valueOf(call.param));
		if (user == null || row == null || !Store.mine(row, user)) {
			call.fail(0, "没有该查验记录");
			return;
		}
		JsonObject data = invoiceFields(StubServer.store().find("invoices", "i_id", row.get("i_id").getAsString()));
		data.add("i_cyrq", row.get("i_cyrq"));
		data.add("i_sccy", row.get("i_sccy"));
		call.ok(data);
	}

	/** param {u_id, page (from 1), rows, isPage} → {rows (total), score (the user's CHECK points), list} newest first. */
	static void queryHisList(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject c : StubServer.store().table("checks")) {
			if (Store.mine(c, user)) {
				mine.add(c);
			}
		}
		mine.sort(Comparator.comparing((JsonObject c) -> c.get("s_create_time").getAsString())
				.thenComparing(c -> c.get("s_id").getAsLong()).reversed());
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject c : mine) {
			JsonObject item = Store.pick(c, "s_id", "i_cyrq", "s_create_time");
			JsonObject invoice = StubServer.store().find("invoices", "i_id", c.get("i_id").getAsString());
			item.add("i_fphm", invoice.get("i_fphm"));
			item.add("i_fpzt", invoice.get("i_fpzt"));
			list.add(item);
		}
		int score = 0;
		for (JsonObject s : StubServer.store().table("scores")) {
			if (Store.mine(s, user) && s.get("s_type").getAsString().equals("CHECK")) {
				score += s.get("s_score").getAsInt();
			}
		}
		JsonObject data = Store.page(call.json(), list);
		data.addProperty("score", score);
		call.ok(data);
	}

	/** Records a check of invoice by the signed-in user, if any, and returns the reply's invoice fields. */
	private static JsonObject check(StubServer.Call call, JsonObject invoice, String type, boolean same) {
		JsonObject user = call.user();
		String id = invoice.get("i_id").getAsString();
		JsonObject first = null;
		long last = 0;
		for (JsonObject c : StubServer.store().table("checks")) {
			if (first == null && c.get("i_id").getAsString().equals(id) && c.get("valid").getAsBoolean()) {
				first = c;
			}
			last = Math.max(last, c.get("s_id").getAsLong());
		}
		String now = Points.now();
		boolean valid = user != null && same && invoice.get("i_fpzt").getAsInt() == 1;
		JsonObject data = invoiceFields(invoice);
		data.addProperty("i_id", user == null ? "" : id);
		data.addProperty("i_cyrq", first == null ? now : first.get("s_create_time").getAsString());
		data.addProperty("i_sccy", first == null || user != null
				&& first.get("u_id").getAsString().equals(user.get("u_id").getAsString()));
		// only a scan enters the lottery (the app: 输入查验不纳入发票查验抽奖系统), so only a scan offers donating its chance
		data.addProperty("firstValidCheck", valid && first == null && type.equals("SCAN"));
		if (user != null) {
			JsonObject row = new JsonObject();
			row.addProperty("s_id", String.valueOf(last + 1));
			row.add("u_id", user.get("u_id"));
			row.addProperty("i_id", id);
			row.addProperty("c_type", type);
			row.addProperty("valid", valid);
			row.add("first", data.get("firstValidCheck"));
			row.add("i_sccy", data.get("i_sccy"));
			row.add("i_cyrq", data.get("i_cyrq"));
			row.addProperty("s_create_time", now);
			StubServer.store().table("checks").add(row);
			if (valid && first == null) {
				Points.add(user, "CHECK", CHECK_SCORE);
				LotteryHandles.enter(row);
			}
		}
		return data;
	}

	private static JsonObject find(String code, String number) {
		for (JsonObject i : StubServer.store().table("invoices")) {
			if (i.get("i_fpdm").getAsString().equals(code) && i.get("i_fphm").getAsString().equals(number)) {
				return i;
			}
		}
		return null;
	}

	private static JsonObject invoiceFields(JsonObject invoice) {
		return Store.pick(invoice, "i_id", "i_fpdm", "i_fphm", "i_kpfmc", "i_fkfmc", "i_kjje", "i_kprq", "i_fpzt");
	}

	private static boolean sameAmount(JsonObject invoice, String amount) {
		try {
			return new BigDecimal(invoice.get("i_kjje").getAsString()).compareTo(new BigDecimal(amount.trim())) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
