// Part of the invoice server stand-in (see StubServer): the points ledger that every area books into.
package stubserver;

import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Table scores {u_id, s_type (an InterFace.ScoreType name), s_score, s_create_time "yyyy-MM-dd HH:mm:ss"}; a user's
 * total is the sum of the user's rows.
 */
public final class Points {

	/** The server's clock; a test may set it to another day. */
	public static Clock clock = Clock.systemDefaultZone();
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private Points() {
	}

	/** Now, as the server writes times. */
	static String now() {
		return LocalDateTime.now(clock).format(TIME);
	}

	/** Books score points of type to user; returns the user's new total. */
	static long add(JsonObject user, String type, int score) {
		JsonObject row = new JsonObject();
		row.add("u_id", user.get("u_id"));
		row.addProperty("s_type", type);
		row.addProperty("s_score", score);
		row.addProperty("s_create_time", now());
		StubServer.store().table("scores").add(row);
		return total(user);
	}

	/** The user's total points. */
	static long total(JsonObject user) {
		long total = 0;
		for (JsonObject row : StubServer.store().table("scores")) {
			if (row.get("u_id").getAsString().equals(user.get("u_id").getAsString())) {
				total += row.get("s_score").getAsLong();
			}
		}
		return total;
	}
}
