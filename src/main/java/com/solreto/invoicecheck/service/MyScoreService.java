/*
 * Fetches one page of a user's score history, filtered by u_id and dateType, and checks that the
 * reply belongs to QUERY_SCORE_LIST. Each entry is mapped into a UMyScore inside a Page. Failures
 * are reported as a state and a message, not thrown.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.GsonUtil;
import com.sina.weibo.sdk.log.Log;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UMyScore;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyScoreService {
	public Page<UMyScore> list(int page, int pageSize, boolean isPage, String u_id, String dateType) {
		Page<UMyScore> sc = new Page<UMyScore>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("u_id",u_id);
			map.put("dateType", dateType);
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils
					.Params(InterFace.Handle.QUERY_SCORE_LIST, GsonUtil
							.getGson().toJson(map)));
			Log.i("msg",msg);
			JSONObject jo = new JSONObject(msg);
			if (jo.getInt("handleResp") == InterFace.HandleResp.QUERY_SCORE_LIST.ecode) {
				sc.setState(jo.getInt("state"));
				if (sc.getState() == InterFace.Result.SUCCESS.ecode) {
					List<UMyScore> list = new ArrayList<UMyScore>();

					JSONObject jb = new JSONObject(jo.getString("data"));
					// Total rows and the user's overall score are read only on page 1. Later pages
					// leave them at the Page defaults, so callers must keep the values from the
					// first page.
					if (page == 1) {
						sc.setRows(jb.getInt("rows"));
						sc.setScore(jb.getInt("score"));
					}

					JSONArray arr = jb.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject j = arr.getJSONObject(i);
						UMyScore u = new UMyScore();
						u.setS_type(j.getString("s_type"));
						// Each entry's s_score must be an integer, and s_create_time becomes the
						// item's date; a bad entry sends the whole page to the parse-error
						// message.
						u.setScore(j.getInt("s_score"));
						u.setDate(j.getString("s_create_time"));
						list.add(u);
					}
					sc.setList(list);
				}
				// The message is set only when handleResp matches; otherwise info stays as it was.
				sc.setInfo(Result.toast(sc.getState()));
			}
		} catch (ConnectTimeoutException e) {
			// Caught before the general handler so that a connect timeout gets its own message.
			sc.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
}
