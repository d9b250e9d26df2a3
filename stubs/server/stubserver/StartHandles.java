// Part of the invoice server stand-in (see StubServer): the start-up and home screen handles.
package stubserver;

import com.google.gson.JsonObject;
import com.solreto.invoicecheck.hand.InterFace.Handle;

import java.util.ArrayList;
import java.util.List;

/**
 * CHECK_VERSION, INDEX_NEW and ADVERTISEMENT_LIST, on the tables of data/start.json:
 * versions {v_type, version_code, version_name, name, isforce, description, url (a path under files/)},
 * notices {n_id, n_title, n_content, n_create_time "yyyy-MM-dd HH:mm:ss"}, banners {image (a path under files/)}.
 */
final class StartHandles {

	private StartHandles() {
	}

	static void register() {
		StubServer.on(Handle.CHECK_VERSION, StartHandles::checkVersion);
		StubServer.on(Handle.INDEX_NEW, StartHandles::indexNew);
		StubServer.on(Handle.ADVERTISEMENT_LIST, StartHandles::advertisementList);
	}

	/** param {version_code, v_type} → the newest version stored for v_type. */
	static void checkVersion(StubServer.Call call) {
		String type = call.json().get("v_type").getAsString();
		JsonObject newest = null;
		for (JsonObject v : StubServer.store().table("versions")) {
			if (v.get("v_type").getAsString().equals(type)
					&& (newest == null || v.get("version_code").getAsInt() > newest.get("version_code").getAsInt())) {
				newest = v;
			}
		}
		if (newest == null) {
			call.fail(0, "没有版本信息");
			return;
		}
		JsonObject data = Store.pick(newest, "isforce", "name", "version_code", "version_name", "description");
		data.addProperty("url", StubServer.url() + newest.get("url").getAsString());
		call.ok(data);
	}

	/** No param → the latest notice. */
	static void indexNew(StubServer.Call call) {
		JsonObject newest = null;
		for (JsonObject n : StubServer.store().table("notices")) {
			if (newest == null || n.get("n_create_time").getAsString().compareTo(newest.get("n_create_time").getAsString()) > 0) {
				newest = n;
			}
		}
		if (newest == null) {
			call.fail(0, "暂无公告");
			return;
		}
		call.ok(Store.pick(newest, "n_title", "n_content", "n_create_time"));
	}

	/** No param → the banner image URLs. */
	static void advertisementList(StubServer.Call call) {
		List<String> urls = new ArrayList<>();
		for (JsonObject b : StubServer.store().table("banners")) {
			urls.add(StubServer.url() + b.get("image").getAsString());
		}
		call.ok(urls);
	}
}
