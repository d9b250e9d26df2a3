// Stand-in for the invoice server the app talks to (POST <url>interface/index, fields handle and param; JSON replies).
// Test code only: it keeps its data in memory, seeded from stubs/server/data/*.json, and serves stubs/server/files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The server core: HTTP, sessions, the dispatch table and static files.
 * Each area class registers its handles with {@link #on} and its pages with {@link #page}; add new areas in
 * {@link #registerAreas}.
 */
public final class StubServer {

	/** Answers one handle: reads call.param / call.user(), then calls call.ok(...) or call.fail(...). */
	public interface Action {
		void run(Call call) throws Exception;
	}

	/** Builds the HTML page at the rest of its path (after the page's prefix), or null when there is none. */
	public interface Page {
		String html(String rest);
	}

	static final Gson GSON = new Gson();
	static final String COOKIE = "JSESSIONID";

	private static final Map<InterFace.Handle, Action> actions = new EnumMap<>(InterFace.Handle.class);
	private static final Map<String, Page> pages = new HashMap<>();
	/** Session id (cookie value) → the signed-in user's row. */
	static final Map<String, JsonObject> sessions = new HashMap<>();
	private static final Path dir = Paths.get(System.getProperty("stub.server.dir", "stubs/server"));
	private static final Store store = new Store();
	private static HttpServer server;
	private static String base;

	private StubServer() {
	}

	private static void registerAreas() {
		StartHandles.register();
		AccountHandles.register();
		InvoiceHandles.register();
		LotteryHandles.register();
		PointsHandles.register();
		StoreHandles.register();
		VcardHandles.register();
		MoreHandles.register();
	}

	public static void on(InterFace.Handle handle, Action action) {
		actions.put(handle, action);
	}

	/** Serves the pages under path prefix (relative to the server's address), built from the store. */
	public static void page(String prefix, Page page) {
		pages.put(prefix, page);
	}

	/** Starts the server at System property invoice.url (default http://127.0.0.1:18480/); does nothing when running. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		base = System.getProperty("invoice.url", "http://127.0.0.1:18480/");
		if (!base.endsWith("/")) {
			base += "/";
		}
		URI uri = URI.create(base);
		if (actions.isEmpty()) {
			registerAreas();
		}
		store.load(dir.resolve("data"));
		HttpServer s = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort()), 0);
		s.createContext(uri.getPath() + "interface/index", StubServer::handleCall);
		s.createContext(uri.getPath(), StubServer::handleFile);
		s.start();
		server = s;
		System.out.println("[stub] serving " + base);
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The in-memory data; tests change it to set up their cases. */
	public static Store store() {
		return store;
	}

	/** Restores the seed data and drops every session. */
	public static void reset() throws IOException {
		synchronized (store) {
			store.load(dir.resolve("data"));
			sessions.clear();
		}
	}

	/** The server's address with a trailing slash, e.g. http://127.0.0.1:18480/ */
	public static String url() {
		return base;
	}

	public static void main(String[] args) throws IOException {
		start();
	}

	/** For a test of the app's error paths: the next call is answered with exactly this body. */
	public static volatile String nextReply;

	private static void handleCall(HttpExchange ex) throws IOException {
		Map<String, String> form = parseForm(ex);
		String next = nextReply;
		if (next != null) {
			nextReply = null;
			send(ex, 200, "application/json;charset=UTF-8", next.getBytes(StandardCharsets.UTF_8));
			return;
		}
		int number = Integer.parseInt(form.getOrDefault("handle", "0"));
		InterFace.Handle handle = null;
		for (InterFace.Handle h : InterFace.Handle.values()) {
			if (h.ecode == number) {
				handle = h;
			}
		}
		Call call = new Call(handle, form.get("param"), sessionId(ex));
		Action action = handle == null ? null : actions.get(handle);
		if (action == null) {
			call.fail(-1, "未知请求");
		} else {
			synchronized (store) {
				try {
					action.run(call);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					call.fail(-1, "处理异常");
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("handleResp", number + 100);
		reply.addProperty("state", call.state);
		reply.addProperty("info", call.info);
		if (call.data != null) {
			reply.add("data", call.data);
		}
		if (call.newSession != null) {
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + call.newSession + "; Path=/");
		}
		System.out.println("[stub] " + (handle == null ? number : handle) + " " + call.param + " -> " + call.state
				+ " " + call.info);
		send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** A plain page with title as its title and heading, then body. */
	static String html(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static void handleFile(HttpExchange ex) throws IOException {
		Path root = dir.resolve("files").toAbsolutePath().normalize();
		String path = ex.getRequestURI().getPath().substring(URI.create(base).getPath().length());
		Path file = root.resolve(path).normalize();
		System.out.println("[stub] " + ex.getRequestMethod() + " /" + path);
		for (Map.Entry<String, Page> page : pages.entrySet()) {
			if (path.startsWith(page.getKey())) {
				String html;
				synchronized (store) {
					html = page.getValue().html(path.substring(page.getKey().length()));
				}
				if (html != null) {
					send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, contentType(file.toString()), Files.readAllBytes(file));
	}

	private static String contentType(String name) {
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".html")) {
			return "text/html;charset=UTF-8";
		} else if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Form fields of the body; a field without "=" (e.g. a null param) maps to null. */
	private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
		Charset charset = StandardCharsets.UTF_8;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.contains("charset=")) {
			charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(body);
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : body.toString(StandardCharsets.ISO_8859_1).split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset);
			form.put(name, eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), charset));
		}
		return form;
	}

	private static String sessionId(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null) {
			for (String cookie : cookies.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	/** One request: its handle and param in, its state, info and data out. */
	public static final class Call {
		public final InterFace.Handle handle;
		/** The param field as sent; null when absent. */
		public final String param;
		final String sessionId;
		int state;
		String info = "";
		JsonElement data;
		String newSession;

		Call(InterFace.Handle handle, String param, String sessionId) {
			this.handle = handle;
			this.param = param;
			this.sessionId = sessionId;
		}

		/** The param read as a JSON object. */
		public JsonObject json() {
			return GSON.fromJson(param, JsonObject.class);
		}

		/** The signed-in user's row, or null without a session. */
		public JsonObject user() {
			return sessionId == null ? null : sessions.get(sessionId);
		}

		/** The signed-in user's row; without a session the call fails as an expired login (-4) and this is null. */
		public JsonObject login() {
			JsonObject user = user();
			if (user == null) {
				fail(-4, "用户登录过期");
			}
			return user;
		}

		/** Starts a new session for user; the reply sets its cookie. */
		public void startSession(JsonObject user) {
			newSession = UUID.randomUUID().toString().replace("-", "");
			sessions.put(newSession, user);
		}

		public void endSession() {
			if (sessionId != null) {
				sessions.remove(sessionId);
			}
		}

		/** Success (state 1) with data: a JsonElement, a String, a number, a List or a Map. */
		public void ok(Object data) {
			state = InterFace.Result.SUCCESS.ecode;
			this.data = data == null ? null : GSON.toJsonTree(data);
		}

		public void fail(int state, String info) {
			this.state = state;
			this.info = info;
			this.data = null;
		}
	}
}
