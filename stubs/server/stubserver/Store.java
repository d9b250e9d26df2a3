// Part of the invoice server stand-in (see StubServer): its in-memory data.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Named tables of JSON rows. Each data file (data/<area>.json) is an object whose members are tables:
 * {"versions": [{...}, ...], "notices": [...]}. Handles run one at a time while holding this store's lock.
 */
public final class Store {

	private final Map<String, List<JsonObject>> tables = new HashMap<>();

	/** Replaces every table with those of the *.json files in dataDir. */
	synchronized void load(Path dataDir) throws IOException {
		tables.clear();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(dataDir, "*.json")) {
			for (Path file : files) {
				JsonObject seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
					List<JsonObject> rows = table(entry.getKey());
					for (JsonElement row : entry.getValue().getAsJsonArray()) {
						rows.add(row.getAsJsonObject());
					}
				}
			}
		}
	}

	/** The rows of a table (created empty when unknown); the list may be changed. */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** The first row of table whose field equals value, or null. */
	public synchronized JsonObject find(String table, String field, String value) {
		for (JsonObject row : table(table)) {
			if (row.has(field) && row.get(field).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row given as JSON text and returns it. */
	public synchronized JsonObject add(String table, String json) {
		JsonObject row = JsonParser.parseString(json).getAsJsonObject();
		table(table).add(row);
		return row;
	}

	/** Whether row belongs to user (has the user's u_id). */
	public static boolean mine(JsonObject row, JsonObject user) {
		return row.has("u_id") && row.get("u_id").getAsString().equals(user.get("u_id").getAsString());
	}

	/** {rows: how many, list: page p.page (from 1) of p.rows rows, or all of them when p.isPage is false}. */
	static JsonObject page(JsonObject p, List<JsonObject> rows) {
		int from = 0;
		int to = rows.size();
		if (p.get("isPage").getAsBoolean()) {
			int size = p.get("rows").getAsInt();
			from = Math.min(to, (p.get("page").getAsInt() - 1) * size);
			to = Math.min(to, from + size);
		}
		JsonObject data = new JsonObject();
		data.addProperty("rows", rows.size());
		data.add("list", StubServer.GSON.toJsonTree(rows.subList(from, to)));
		return data;
	}

	/** A new object holding only the named fields of row (those it has). */
	public static JsonObject pick(JsonObject row, String... fields) {
		JsonObject out = new JsonObject();
		for (String field : fields) {
			if (row.has(field)) {
				out.add(field, row.get(field));
			}
		}
		return out;
	}
}
