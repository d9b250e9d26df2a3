/*
 * Fetches one page of a user's score history from the server and turns the JSON reply into a Page
 * of UScoreHis entries. The request map is serialized with Gson, wrapped by ParamsUtils with the
 * QUERY_HIS_LIST handle and posted to CommonStatic.IP. The reply counts only when its handleResp
 * echoes that same handle. Failures are never thrown: they come back as info text on the returned
 * page.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.GsonUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UScoreHis;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class UScoreHisService {
	/**
	 * Totals are copied only for page 1, so a call with page 2 leaves rows and score at the Page
	 * defaults, and callers must keep the values from the first page.
	 */
	public Page<UScoreHis> list(String uid,int page,int pageSize, boolean isPage){
		Page<UScoreHis> sc = new Page<>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("u_id", uid);
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils
					.Params(InterFace.Handle.QUERY_HIS_LIST, GsonUtil.getGson().toJson(map)));
			JSONObject jo = new JSONObject(msg);
			// A reply tagged with another handle is ignored, leaving state, list and info unset on
			// the returned page.
			if (jo.getInt("handleResp") == InterFace.HandleResp.QUERY_HIS_LIST.ecode) {
				sc.setState(jo.getInt("state"));
				if (sc.getState() == InterFace.Result.SUCCESS.ecode) {
					List<UScoreHis> list = new ArrayList<>();
					// The data field arrives as a JSON string inside the reply and is parsed a
					// second time here.
					JSONObject jb = new JSONObject(jo.getString("data"));
					if(page == 1){
						sc.setRows(jb.getInt("rows")); //设置总的历史条数
						sc.setScore(jb.getInt("score"));
					}
					JSONArray arr = jb.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject j = arr.getJSONObject(i);
						UScoreHis u = new UScoreHis();
						u.setS_id(j.getString("s_id"));
						u.setI_cyrq(j.getString("i_cyrq"));
						u.setI_fphm(j.getString("i_fphm"));
						u.setI_fpzt(j.getInt("i_fpzt"));
						u.setS_create_time(j.getString("s_create_time"));
						list.add(u);
					}
					sc.setList(list);
				}
				// The info text is derived from the state code, so it is set for both success and
				// failure replies.
				sc.setInfo(Result.toast(sc.getState()));
			}
		} catch (ConnectTimeoutException e) {
			// Timeouts get their own message; any other failure, including a missing key in any
			// list entry, gets the general parse message and discards entries already built.
			sc.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}

}
