// Part of the invoice server stand-in (see StubServer): the user account handles.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Login, register, lost password, profile and security question, on the tables of data/users.json:
 * users {u_id, u_account, u_pwd (SHA-256 hex of the password), u_mobile_no, u_name, u_create_time, u_email, u_qq,
 * u_idcard, u_referral, s_code, us_answer (the security question and its answer) or kaptcha (the SMS code registered with)}, questions {s_code, s_content},
 * params {p_name, p_value} (register_sms "true": register by SMS code, else by security question) and
 * sms {mobile_no, type, kaptcha, expires (ms)}: the SMS gateway's stand-in, which keeps the last code sent to a
 * number for a purpose (and logs it) until it expires or is used.
 */
final class AccountHandles {

	/** How long an SMS code holds. */
	static final long SMS_LIFE = 5 * 60 * 1000L;
	/** Points for the first valid ID card on a profile. */
	static final int IDCARD_SCORE = 20;
	private static final SecureRandom random = new SecureRandom();

	private AccountHandles() {
	}

	static void register() {
		StubServer.on(Handle.LOGIN, AccountHandles::login);
		StubServer.on(Handle.LOGOUT, AccountHandles::logout);
		StubServer.on(Handle.GET_PARAMS, c -> c.ok(param("register_sms")));
		StubServer.on(Handle.SEND_SMS, AccountHandles::sendSms);
		StubServer.on(Handle.VALIDATE_SMS_KAPTCHA, c -> {
			JsonObject p = c.json();
			if (kaptcha(c, p.get("u_mobile_no").getAsString(), p.get("type").getAsString(), p.get("kaptcha").getAsString(), false)) {
				c.ok(null);
			}
		});
		StubServer.on(Handle.REG_Q, AccountHandles::register);
		StubServer.on(Handle.REG, AccountHandles::register);
		StubServer.on(Handle.QUESTION_QUERY, c -> {
			JsonArray list = new JsonArray();
			StubServer.store().table("questions").forEach(q -> list.add(Store.pick(q, "s_code", "s_content")));
			c.ok(list);
		});
		StubServer.on(Handle.USER_QUESTION, c -> {
			JsonObject user = StubServer.store().find("users", "u_mobile_no", c.param);
			JsonObject q = user == null ? null : StubServer.store().find("questions", "s_code", str(user, "s_code"));
			if (q == null) {
				c.fail(-18, "该手机号未设置密保问题");
				return;
			}
			JsonObject data = Store.pick(q, "s_code", "s_content");
			data.addProperty("s_status", "1");
			c.ok(data);
		});
		StubServer.on(Handle.VALIDATE_QUESTION, c -> {
			if (answered(c, mobileUser(c), "s_code", "us_answer")) {
				c.ok(null);
			}
		});
		StubServer.on(Handle.LOST_PWD, c -> {
			JsonObject user = mobileUser(c);
			if (answered(c, user, "s_code", "us_answer")) {
				user.add("u_pwd", c.json().get("u_pwd"));
				c.ok(null);
			}
		});
		StubServer.on(Handle.SMS_LOST_PWD, c -> {
			JsonObject p = c.json();
			JsonObject user = mobileUser(c);
			if (user == null) {
				c.fail(-18, "该手机号未注册");
			} else if (kaptcha(c, str(user, "u_mobile_no"), "RESET_PASSWROD", p.get("kaptcha").getAsString(), true)) {
				user.add("u_pwd", p.get("u_pwd"));
				c.ok(null);
			}
		});
		StubServer.on(Handle.USER_PWD, c -> {
			JsonObject user = c.login();
			JsonObject p = c.json();
			if (user == null) {
				return;
			} else if (!str(user, "u_pwd").equalsIgnoreCase(p.get("o_pwd").getAsString())) {
				c.fail(0, "原密码错误");
				return;
			}
			user.add("u_pwd", p.get("n_pwd"));
			c.ok(null);
		});
		StubServer.on(Handle.USER_QUERY, c -> {
			JsonObject user = c.login();
			if (user != null) {
				JsonObject data = new JsonObject();
				for (String f : new String[] { "u_account", "u_mobile_no", "u_name", "u_create_time", "u_email", "u_qq", "u_idcard" }) {
					data.addProperty(f, str(user, f));
				}
				data.addProperty("u_total_score", Points.total(user));
				c.ok(data);
			}
		});
		StubServer.on(Handle.USER_INFO, AccountHandles::userInfo);
		StubServer.on(Handle.VALIDATE_IDCARD, c -> {
			JsonObject user = c.login();
			if (user != null) {
				c.ok(String.valueOf(!str(user, "u_idcard").isEmpty()));
			}
		});
		StubServer.on(Handle.QUESTION_EXIST, c -> {
			JsonObject user = c.login();
			if (user != null) {
				c.ok(String.valueOf(!str(user, "s_code").isEmpty()));
			}
		});
		StubServer.on(Handle.QUESTION_EXACTNESS, c -> {
			JsonObject user = c.login();
			if (user != null) {
				JsonObject p = c.json();
				c.ok(String.valueOf(!str(user, "s_code").isEmpty() && str(user, "s_code").equals(p.get("s_code").getAsString())
						&& str(user, "us_answer").equals(p.get("us_answer").getAsString())));
			}
		});
		StubServer.on(Handle.NEW_QUESTION, c -> {
			JsonObject user = c.login();
			JsonObject p = c.json();
			if (user == null) {
				return;
			} else if (!str(user, "u_pwd").equalsIgnoreCase(p.get("u_pwd").getAsString())) {
				c.fail(0, "登录密码错误");
			} else if (!str(user, "s_code").isEmpty()) {
				c.fail(0, "已设置密保问题");
			} else if (setQuestion(c, user, p.get("s_code").getAsString(), p.get("us_answer").getAsString())) {
				c.ok(null);
			}
		});
		StubServer.on(Handle.UPDATE_QUESTION, c -> {
			JsonObject user = c.login();
			JsonObject p = c.json();
			if (user != null && answered(c, user, "old_s_code", "old_us_answer")
					&& setQuestion(c, user, p.get("s_code").getAsString(), p.get("us_answer").getAsString())) {
				c.ok(null);
			}
		});
	}

	/** param {u_account, u_pwd} → the user; starts the user's session. */
	static void login(StubServer.Call call) {
		JsonObject p = call.json();
		JsonObject user = StubServer.store().find("users", "u_account", p.get("u_account").getAsString());
		if (user == null || !user.get("u_pwd").getAsString().equalsIgnoreCase(p.get("u_pwd").getAsString())) {
			call.fail(0, "用户名或密码错误");
			return;
		}
		call.startSession(user);
		call.ok(Store.pick(user, "u_id", "u_account", "u_mobile_no", "u_name"));
	}

	/** param u_id → ends the caller's session. */
	static void logout(StubServer.Call call) {
		call.endSession();
		call.ok(null);
	}

	/** param {mobile_no, type}: makes a code for that number and purpose, logs it and keeps it in sms. */
	static void sendSms(StubServer.Call call) {
		JsonObject p = call.json();
		String mobile = p.get("mobile_no").getAsString(), type = p.get("type").getAsString();
		boolean known = StubServer.store().find("users", "u_mobile_no", mobile) != null;
		if (!StringUtil.isMobileNO(mobile)) {
			call.fail(0, "手机号码无效");
			return;
		} else if (known && type.equals("REGISTER_USER")) {
			call.fail(0, "该手机号已注册");
			return;
		} else if (!known && type.equals("RESET_PASSWROD")) {
			call.fail(-18, "该手机号未注册");
			return;
		}
		StubServer.store().table("sms").removeIf(r -> r.get("mobile_no").getAsString().equals(mobile) && r.get("type").getAsString().equals(type));
		JsonObject row = new JsonObject();
		row.addProperty("mobile_no", mobile);
		row.addProperty("type", type);
		row.addProperty("kaptcha", String.format("%06d", random.nextInt(1000000)));
		row.addProperty("expires", Points.clock.millis() + SMS_LIFE);
		StubServer.store().table("sms").add(row);
		System.out.println("[sms] " + mobile + " " + type + " code " + row.get("kaptcha").getAsString() + " (valid "
				+ SMS_LIFE / 60000 + " min)");
		call.ok(null);
	}

	/** True when code is the unexpired code sent to mobile for type (used up when use); else fails the call. */
	static boolean kaptcha(StubServer.Call call, String mobile, String type, String code, boolean use) {
		JsonObject row = null;
		for (JsonObject r : StubServer.store().table("sms")) {
			if (r.get("mobile_no").getAsString().equals(mobile) && r.get("type").getAsString().equals(type)) {
				row = r;
			}
		}
		if (row == null || !row.get("kaptcha").getAsString().equals(code)) {
			call.fail(0, "短信验证码错误");
			return false;
		} else if (Points.clock.millis() > row.get("expires").getAsLong()) {
			call.fail(-15, "短信验证码已过期");
			return false;
		}
		if (use) {
			StubServer.store().table("sms").remove(row);
		}
		return true;
	}

	/**
	 * REG_Q {u_mobile_no, u_pwd, kaptcha, u_referral} or REG {u_mobile_no, u_pwd, s_code, us_answer, u_referral} →
	 * the new u_id; the new user is signed in.
	 */
	static void register(StubServer.Call call) {
		JsonObject p = call.json();
		String mobile = p.get("u_mobile_no").getAsString();
		if (StubServer.store().find("users", "u_mobile_no", mobile) != null
				|| StubServer.store().find("users", "u_account", mobile) != null) {
			call.fail(0, "该手机号已注册");
			return;
		}
		JsonObject user = new JsonObject();
		if (call.handle == Handle.REG_Q ? !kaptcha(call, mobile, "REGISTER_USER", p.get("kaptcha").getAsString(), true)
				: !setQuestion(call, user, p.get("s_code").getAsString(), p.get("us_answer").getAsString())) {
			return;
		}
		int id = 0;
		for (JsonObject u : StubServer.store().table("users")) {
			id = Math.max(id, Integer.parseInt(u.get("u_id").getAsString()));
		}
		user.addProperty("u_id", String.valueOf(id + 1));
		user.addProperty("u_account", mobile);
		user.add("u_pwd", p.get("u_pwd"));
		user.addProperty("u_mobile_no", mobile);
		user.addProperty("u_name", "");
		user.addProperty("u_create_time", Points.now());
		user.addProperty("u_referral", p.has("u_referral") ? p.get("u_referral").getAsString() : "");
		if (p.has("kaptcha")) {
			user.add("kaptcha", p.get("kaptcha"));
		}
		StubServer.store().table("users").add(user);
		call.startSession(user);
		call.ok(user.get("u_id").getAsString());
	}

	/** {u_id, u_idcard, u_qq, u_name, u_email} → {idcard_score}: points for the first valid ID card; a card once kept stays. */
	static void userInfo(StubServer.Call call) {
		JsonObject user = call.login();
		if (user == null) {
			return;
		}
		JsonObject p = call.json();
		String idcard = p.has("u_idcard") ? p.get("u_idcard").getAsString() : "";
		String email = p.has("u_email") ? p.get("u_email").getAsString() : "";
		boolean first = str(user, "u_idcard").isEmpty() && !idcard.isEmpty();
		if (first && !StringUtil.IDCardValidate(idcard).isEmpty()) {
			call.fail(0, StringUtil.IDCardValidate(idcard));
			return;
		} else if (!email.isEmpty() && !StringUtil.isEmail(email)) {
			call.fail(0, "邮箱格式错误");
			return;
		}
		for (String f : new String[] { "u_name", "u_email", "u_qq" }) {
			user.addProperty(f, p.has(f) ? p.get(f).getAsString() : "");
		}
		Map<String, Integer> data = new HashMap<>();
		data.put("idcard_score", 0);
		if (first) {
			user.addProperty("u_idcard", idcard);
			Points.add(user, "IDCARD", IDCARD_SCORE);
			data.put("idcard_score", IDCARD_SCORE);
		}
		call.ok(data);
	}


	/** The user of param u_mobile_no, or null. */
	static JsonObject mobileUser(StubServer.Call call) {
		return StubServer.store().find("users", "u_mobile_no", call.json().get("u_mobile_no").getAsString());
	}

	/** True when the param's code and answer fields match user's security question; else fails the call. */
	static boolean answered(StubServer.Call call, JsonObject user, String code, String answer) {
		JsonObject p = call.json();
		if (user == null || str(user, "s_code").isEmpty() || !str(user, "s_code").equals(p.get(code).getAsString())
				|| !str(user, "us_answer").equals(p.get(answer).getAsString())) {
			call.fail(0, "密保问题或答案错误");
			return false;
		}
		return true;
	}

	/** Sets user's security question when code is a known question and answer is given; else fails the call. */
	static boolean setQuestion(StubServer.Call call, JsonObject user, String code, String answer) {
		if (StubServer.store().find("questions", "s_code", code) == null || answer.trim().isEmpty()) {
			call.fail(0, "请选择密保问题并填写答案");
			return false;
		}
		user.addProperty("s_code", code);
		user.addProperty("us_answer", answer);
		return true;
	}

	/** A field of row as text, "" when absent. */
	static String str(JsonObject row, String field) {
		return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
	}

	/** The value of a server parameter, "" when unset. */
	static String param(String name) {
		JsonObject row = StubServer.store().find("params", "p_name", name);
		return row == null ? "" : str(row, "p_value");
	}
}
