// Part of the invoice server stand-in (see StubServer): the points area.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;
import com.solreto.invoicecheck.hand.InterFace.ScoreType;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * USERCENTER_3, CURR_SIGNIN, SIGNIN, PARTAKE, QUERY_SCORE_LIST (the points issue), for the session's user, on the
 * ledger (Points, table scores) and table shares {u_id, partake_type, p_create_time}.
 * Rules: one sign-in a day; the n-th day of an unbroken run of sign-ins gives min(n, 5) points. The first share of a
 * day on each platform gives 5 points, later ones that day none. Experience is the sum of the points ever earned
 * (spent points aside); each 100 make a grade, shown as badges: a cup for 16 grades, a medal for 4, a bolt for 1.
 * The user centre counts the user's rows in other areas' tables (a missing table counts as empty): checks, the
 * lottery pool and donations (awaiting the draw while they have no prize), coupons received (unused while not used).
 */
final class PointsHandles {

	static final String CHECKS = "checks", POOL = "pool", DONATIONS = "donations", COUPONS = "coupon_records";
	static final int PARTAKE_SCORE = 5;

	private PointsHandles() {
	}

	static void register() {
		StubServer.on(Handle.USERCENTER_3, PointsHandles::userCenter);
		StubServer.on(Handle.CURR_SIGNIN, PointsHandles::currSignin);
		StubServer.on(Handle.SIGNIN, PointsHandles::signin);
		StubServer.on(Handle.PARTAKE, PointsHandles::partake);
		StubServer.on(Handle.QUERY_SCORE_LIST, PointsHandles::scoreList);
	}



	/** The user's rows of table; with unset, only those where that field is missing, null, false or "". */
	private static long count(String table, JsonObject user, String unset) {
		long n = 0;
		for (JsonObject row : StubServer.store().table(table)) {
			JsonElement v = unset == null ? null : row.get(unset);
			if (Store.mine(row, user) && (unset == null || v == null || v.isJsonNull() || v.getAsString().isEmpty()
					|| v.getAsString().equals("false"))) {
				n++;
			}
		}
		return n;
	}

	/** No param → the user's counts, points, grade and badges. */
	static void userCenter(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		long exp = 0;
		for (JsonObject row : StubServer.store().table("scores")) {
			if (Store.mine(row, user) && row.get("s_score").getAsLong() > 0) {
				exp += row.get("s_score").getAsLong();
			}
		}
		int grade = (int) (exp / 100);
		JsonObject d = new JsonObject();
		d.addProperty("u_name", user.has("u_name") ? user.get("u_name").getAsString() : "");
		d.addProperty("userTotalScore", Points.total(user));
		d.addProperty("g_exp", exp);
		d.addProperty("g_love", count(DONATIONS, user, null));
		d.addProperty("g_query_count", count(CHECKS, user, null));
		d.addProperty("allInvocePoolCount", count(POOL, user, null));
		d.addProperty("witeInvocePoolCount", count(POOL, user, "prize"));
		d.addProperty("allDonateCount", count(DONATIONS, user, null));
		d.addProperty("witeDonateCount", count(DONATIONS, user, "prize"));
		d.addProperty("receiveUsedRecordAllCount", count(COUPONS, user, null));
		d.addProperty("receiveUsedRecordCount", count(COUPONS, user, "r_used"));
		d.addProperty("currentGrade", grade);
		d.addProperty("cup", grade / 16);
		d.addProperty("medal", grade % 16 / 4);
		d.addProperty("bolt", grade % 4);
		d.addProperty("title", 1 + grade / 4);
		// not shown by the app
		d.addProperty("lotteryDates", "");
		call.ok(d);
	}

	/** Days signed in one after another up to day; 0 when not signed in on day. */
	private static int streak(JsonObject user, LocalDate day) {
		Set<String> days = new HashSet<>();
		for (JsonObject row : StubServer.store().table("scores")) {
			if (Store.mine(row, user) && row.get("s_type").getAsString().equals(ScoreType.SIGNIN.name())) {
				days.add(row.get("s_create_time").getAsString().substring(0, 10));
			}
		}
		int n = 0;
		while (days.contains(day.minusDays(n).toString())) {
			n++;
		}
		return n;
	}

	private static int signinScore(int day) {
		return Math.min(day, 5);
	}

	/** param u_id → today's sign-in state: the run so far, what signing in gives, whether it still may. */
	static void currSignin(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		LocalDate today = LocalDate.now(Points.clock);
		int done = streak(user, today);
		int count = done > 0 ? done : streak(user, today.minusDays(1));
		JsonObject d = new JsonObject();
		d.addProperty("signin_count", String.valueOf(count));
		d.addProperty("signin_score", signinScore(done > 0 ? done : count + 1));
		d.addProperty("partake_score", PARTAKE_SCORE);
		d.addProperty("u_total_score", Points.total(user));
		d.addProperty("isSignin", done == 0);
		d.addProperty("u_name", user.has("u_name") ? user.get("u_name").getAsString() : "");
		call.ok(d);
	}

	/** param u_id → signs in for today and books its points. */
	static void signin(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		LocalDate today = LocalDate.now(Points.clock);
		if (streak(user, today) > 0) {
			call.fail(0, "今日已签到，明日请早");
			return;
		}
		int count = streak(user, today.minusDays(1)) + 1;
		JsonObject d = new JsonObject();
		d.addProperty("signin_count", String.valueOf(count));
		d.addProperty("signin_score", signinScore(count));
		d.addProperty("partake_score", PARTAKE_SCORE);
		d.addProperty("signin_tomorrow_score", signinScore(count + 1));
		d.addProperty("u_total_score", Points.add(user, ScoreType.SIGNIN.name(), signinScore(count)));
		call.ok(d);
	}

	/** param {u_id, partake_type} → records the share and books its points. */
	static void partake(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		String type = call.json().get("partake_type").getAsString();
		String today = LocalDate.now(Points.clock).toString();
		int score = PARTAKE_SCORE;
		for (JsonObject row : StubServer.store().table("shares")) {
			if (Store.mine(row, user) && row.get("partake_type").getAsString().equals(type)
					&& row.get("p_create_time").getAsString().startsWith(today)) {
				score = 0;
			}
		}
		JsonObject share = new JsonObject();
		share.add("u_id", user.get("u_id"));
		share.addProperty("partake_type", type);
		share.addProperty("p_create_time", Points.now());
		StubServer.store().table("shares").add(share);
		JsonObject d = new JsonObject();
		d.addProperty("partake_score", score);
		d.addProperty("u_total_score", score > 0 ? Points.add(user, ScoreType.PARTAKE.name(), score) : Points.total(user));
		call.ok(d);
	}

	/** param {page, rows, isPage, u_id, dateType today/week/month/histroy} → the period's rows (newest first), count, sum. */
	static void scoreList(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		JsonObject p = call.json();
		LocalDate today = LocalDate.now(Points.clock);
		String from;
		switch (p.get("dateType").getAsString()) {
		case "today":
			from = today.toString();
			break;
		case "week":
			from = today.with(DayOfWeek.MONDAY).toString();
			break;
		case "month":
			from = today.withDayOfMonth(1).toString();
			break;
		default:
			from = "";
		}
		List<JsonObject> rows = new ArrayList<>();
		long score = 0;
		for (JsonObject row : StubServer.store().table("scores")) {
			if (Store.mine(row, user) && row.get("s_create_time").getAsString().compareTo(from) >= 0) {
				rows.add(Store.pick(row, "s_type", "s_score", "s_create_time"));
				score += row.get("s_score").getAsLong();
			}
		}
		rows.sort(Comparator.comparing((JsonObject r) -> r.get("s_create_time").getAsString()).reversed());
		JsonObject d = Store.page(p, rows);
		d.addProperty("score", score);
		call.ok(d);
	}
}
