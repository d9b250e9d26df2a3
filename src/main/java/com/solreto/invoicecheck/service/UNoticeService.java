/*
 * Fetches paged notice summaries and single notice details through CommunalService.getInitial.
 * Each method marks success on the returned model itself once parsing completes.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UNotice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UNoticeService {

	private static UNoticeService unoticeService = null; 

	public static UNoticeService getService() {
		if (unoticeService == null) {
			unoticeService = new UNoticeService();
		}
		return unoticeService;
	}

	private UNoticeService() {
	}

	/**
	 * 通知列表
	 * 
	 * @param page
	 * @param pageSize
	 * @param isPage
	 * @return
	 */ 
	public Page<UNotice> list(int page, int pageSize, boolean isPage) {
		Page<UNotice> sc = new Page<UNotice>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			JSONObject data = CommunalService.getInitial(InterFace.Handle.NEWS_LIST, map, sc);
			// Only data being non-null is checked, not the state on sc; state true is set here
			// after the whole list parses.
			if (data != null) {
				if (page == 1) {
					// The total row count is read only for page 1; later pages leave rows at its
					// default.
					sc.setRows(data.getInt("rows"));
				}
				List<UNotice> list = new ArrayList<UNotice>();
				JSONArray arr = data.getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject j = arr.getJSONObject(i);
					UNotice u = new UNotice();
					u.setN_id(j.getString("n_id"));
					u.setN_title(j.getString("n_title"));
					u.setN_create_time(j.getString("n_create_time"));
					list.add(u);
				}
				sc.setList(list);
				sc.setState(true);
			}
		} catch (JSONException e) {
			sc.setState(false);
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}

	/** 
	 * 通过ID查询通知
	 * 
	 * @param id
	 * @return
	 */
	public UNotice query(String id) {
		// An empty or null id selects INDEX_NEW and any other id selects NEWS. For example,
		// query("") uses INDEX_NEW and query("12") uses NEWS; the id is passed in both cases.
		InterFace.Handle handler = InterFace.Handle.INDEX_NEW;
		if (StringUtil.hasText(id)) {
			handler = InterFace.Handle.NEWS;
		}
		UNotice u = new UNotice();
		JSONObject data = CommunalService.getInitial(handler, id, u);
		if (data != null) {
			try {
				u.setN_title(data.getString("n_title"));
				u.setN_content(data.getString("n_content"));
				u.setN_create_time(data.getString("n_create_time"));
				// As in list, success is set only after all three fields parse.
				u.setState(true);
			} catch (JSONException e) {
				u.setState(false);
				u.setInfo("数据解析异常，请稍后再试！");
			}
		}
		return u;
	}
}
