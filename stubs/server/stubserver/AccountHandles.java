// Part of the invoice server stand-in (see StubServer): the user account handles.
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

/**
 * LOGIN and LOGOUT, on the table of data/users.json:
 * users {u_id, u_account, u_pwd (SHA-256 hex of the password), u_mobile_no, u_name}.
 */
final class AccountHandles {

	private AccountHandles() {
	}

	static void register() {
		StubServer.on(Handle.LOGIN, AccountHandles::login);
		StubServer.on(Handle.LOGOUT, AccountHandles::logout);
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
}
