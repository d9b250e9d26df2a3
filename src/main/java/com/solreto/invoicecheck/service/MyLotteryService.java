/*
 * Loads two paged lists of invoice entries, one for the lottery pool and one for the donate pool,
 * through CommunalService, which fills the Page's state and message. Entries build up across pages
 * in a list the caller passes in. A single lazily created instance is shared through getService.
 */
package com.solreto.invoicecheck.service;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.ULottery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyLotteryService {
	private static MyLotteryService service = null;
	public static MyLotteryService getService() {
		if (service == null) {
			service = new MyLotteryService();
		}
		return service;
	}

	private MyLotteryService() {
	}

	/**
	 * On page 1 a fresh list replaces the caller's list and the total row count is read. On later
	 * pages new items are appended to the passed list, so it must be the non-null list from
	 * earlier pages. That same list is put back into the Page.
	 */
	public Page<ULottery> list_lottery(int page, int pageSize,
			boolean isPage,boolean isRunLottery, List<ULottery> list) {
		Page<ULottery> sc = new Page<ULottery>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("isRunLottery",isRunLottery);
			JSONObject jb =CommunalService.getInitial(InterFace.Handle.MY_LOTTERY_POOL, map,sc);
			if(sc.isState()&&jb!=null){
				if (page == 1) {
						list = new ArrayList<ULottery>();
						sc.setRows(jb.getInt("rows"));
				}
				JSONArray arr = jb.getJSONArray("list");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject j = arr.getJSONObject(i);
					ULottery ul = new ULottery();
					ul.setI_id(j.getString("i_id"));
					ul.setI_fpdm(j.getString("i_fpdm"));
					ul.setI_fphm(j.getString("i_fphm"));
					ul.setCheckTime(j.getString("checkTime"));
					// The prize key is read only when isRunLottery is true, matching the flag sent
					// in the request.
					if(isRunLottery){
						ul.setPrize(j.getString("prize"));
					}
					list.add(ul);
				}				
				sc.setList(list);
			}else{
				// Covers both a failed request and a successful one that carried no data object;
				// the message already set by CommunalService is kept.
				sc.setState(false);
			}
		} catch (Exception e) {
			// A parse error here also clears the state and overwrites any earlier message.
			sc.setState(false);
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
	
	public Page<ULottery> list_donate(int page, int pageSize,
			boolean isPage,boolean isRunLottery, List<ULottery> list) {
		Page<ULottery> sc = new Page<ULottery>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("isRunLottery",isRunLottery);
			JSONObject jb =CommunalService.getInitial(InterFace.Handle.MY_DONATE_POOL, map,sc);
			if(sc.isState()&&jb!=null){
						if (page == 1) {
							sc.setRows(jb.getInt("rows"));
							list = new ArrayList<ULottery>();
						}
						JSONArray arr = jb.getJSONArray("list");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject j = arr.getJSONObject(i);
							ULottery ul = new ULottery();
							ul.setI_fpdm(j.getString("i_fpdm"));
							ul.setI_fphm(j.getString("i_fphm"));
							ul.setC_name(j.getString("c_name"));
							list.add(ul);
						}
						sc.setList(list);
			}else{
				sc.setState(false);
			}
		} catch (Exception e) {
			sc.setState(false);
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
	
}
