// Part of the invoice server stand-in (see StubServer).
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;
import com.solreto.invoicecheck.hand.InterFace.UopinionState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * NEWS_LIST, NEWS, SUG, OPINION_LIST, OPINION_DETAIL (the more-tab issue), on the notices of data/start.json and
 * data/more.json: opinions {o_id, u_id, o_content, o_reply, o_create_time, o_status (UopinionState ecode)}.
 * Feedback belongs to the session's user.
 */
final class MoreHandles {

	private MoreHandles() {
	}

	static void register() {
		StubServer.on(Handle.NEWS_LIST, MoreHandles::newsList);
		StubServer.on(Handle.NEWS, MoreHandles::news);
		StubServer.on(Handle.SUG, MoreHandles::sug);
		StubServer.on(Handle.OPINION_LIST, MoreHandles::opinionList);
		StubServer.on(Handle.OPINION_DETAIL, MoreHandles::opinionDetail);
	}

	/** param {page, rows, isPage} → {rows, list [{n_id, n_title, n_create_time}]}, newest first. */
	static void newsList(StubServer.Call call) {
		call.ok(page(call.json(), StubServer.store().table("notices"), "n_create_time", "n_id", "n_title", "n_create_time"));
	}

	/** param n_id → {n_title, n_content, n_create_time}. */
	static void news(StubServer.Call call) {
		JsonObject n = StubServer.store().find("notices", "n_id", call.param);
		if (n == null) {
			call.fail(-18, "公告不存在");
			return;
		}
		call.ok(Store.pick(n, "n_title", "n_content", "n_create_time"));
	}

	/** param {u_id, o_content} → a new untreated opinion of the session's user. */
	static void sug(StubServer.Call call) {
		JsonObject user = call.login();
		String content = call.json().get("o_content").getAsString().trim();
		if (user == null) {
			return;
		}
		if (content.isEmpty()) {
			call.fail(0, "意见内容不能为空");
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("o_id", String.valueOf(StubServer.store().table("opinions").size() + 1));
		o.addProperty("u_id", user.get("u_id").getAsString());
		o.addProperty("o_content", content);
		o.addProperty("o_reply", "");
		o.addProperty("o_create_time", Points.now());
		o.addProperty("o_status", UopinionState.UNTREATED.ecode);
		StubServer.store().table("opinions").add(o);
		call.ok(null);
	}

	/** param {page, rows, isPage, u_id} → {rows, list [{o_id, o_content, o_create_time}]} of the session's user. */
	static void opinionList(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject o : StubServer.store().table("opinions")) {
			if (Store.mine(o, user)) {
				mine.add(o);
			}
		}
		call.ok(page(call.json(), mine, "o_create_time", "o_id", "o_content", "o_create_time"));
	}

	/** param o_id → {o_content, o_reply, o_create_time, o_status}, for the opinion's own user only. */
	static void opinionDetail(StubServer.Call call) {
		JsonObject user = call.login();
		JsonObject o = StubServer.store().find("opinions", "o_id", call.param);
		if (user == null) {
			return;
		} else if (o == null || !Store.mine(o, user)) {
			call.fail(-18, "意见不存在");
		} else {
			call.ok(Store.pick(o, "o_content", "o_reply", "o_create_time", "o_status"));
		}
	}

	/** One page of rows sorted newest first by time, each with only the named fields. */
	private static JsonObject page(JsonObject p, List<JsonObject> rows, String time, String... fields) {
		List<JsonObject> sorted = new ArrayList<>();
		for (JsonObject r : rows) {
			sorted.add(Store.pick(r, fields));
		}
		sorted.sort(Comparator.comparing((JsonObject r) -> r.get(time).getAsString()).reversed());
		return Store.page(p, sorted);
	}
}
