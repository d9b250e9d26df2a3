/*
 * Caches the last known app version info in the versionManager SharedPreferences file and asks the
 * server whether a newer build exists. save and query use the same six keys; queryUrl sends the
 * installed version code with type ANDROID and parses the reply into a Version.
 */
package com.solreto.invoicecheck.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.iteam.android.utils.StringUtil;
import com.iteam.android.utils.VersionXmlService;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Version;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VersionService {

	/**
	 * Static and set only by the first constructor call, so later contexts are ignored; save or
	 * query before any construction throws NullPointerException.
	 */
	private static SharedPreferences sp;

	public VersionService(Context context) {
		if (sp == null) {
			sp = context.getSharedPreferences("versionManager",
					Context.MODE_PRIVATE);
		}
	}

	public void save(Version version) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("version", version.getVersion());
		editor.putBoolean("isforce", version.getIsforce());
		editor.putString("name", version.getName());
		editor.putString("url", version.getUrl());
		editor.putString("versionName", version.getVersionName());
		editor.putString("description", version.getDescription());
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	public Version query() {
		Version version = new Version();
		// Defaults apply when nothing was saved: version 0, not forced, and empty strings for
		// every text field.
		version.setVersion(sp.getInt("version", 0));
		version.setIsforce(sp.getBoolean("isforce", false));
		version.setName(sp.getString("name", ""));
		version.setUrl(sp.getString("url", ""));
		version.setVersionName(sp.getString("versionName", ""));
		version.setDescription(sp.getString("description", ""));
		return version;
	}
	
	public static Version queryUrl(Context context) throws Exception{
		Version version = new Version();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("version_code", VersionXmlService.getVersionCode(context));
		map.put("v_type", "ANDROID");
		String data = CommunalService.getInitial(InterFace.Handle.CHECK_VERSION, map);
		// The first call's string reply gates the parsing: empty or null means failure, and text
		// causes the same request to be sent again for the JSON object.
		if (StringUtil.hasText(data)) {
			try {
				JSONObject jo = CommunalService.getInitial(InterFace.Handle.CHECK_VERSION,map, version);
				version.setIsforce(jo.getBoolean("isforce"));
				version.setName(jo.getString("name"));
				version.setUrl(jo.getString("url"));
				version.setVersion(jo.getInt("version_code"));
				version.setVersionName(jo.getString("version_name"));
				version.setDescription(jo.getString("description"));
			} catch (Exception e) {
				// Only the message is set, so fields that were not yet parsed keep their defaults.
				version.setInfo("获取信息失败！");
			}
		}else{
			version.setInfo("获取信息失败！");
		}
		return version;
	}
}
