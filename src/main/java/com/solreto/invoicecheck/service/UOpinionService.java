package com.solreto.invoicecheck.service;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UOpinion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Submits user opinions and reads them back one at a time or as pages. Each method passes its
 * request and a new model to CommunalService.getInitial, then fills that model from the response.
 */
public class UOpinionService {  

	/**
	 * 添加意见
	 * @param content
	 * @param uid
	 * @return
	 */
	public Result add(String content, String uid){
		Result u = new Result();
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("u_id",  uid);
		map.put("o_content",  content);
		// Nothing is parsed from the reply; the outcome is whatever getInitial leaves on u.
		CommunalService.getInitial(InterFace.Handle.SUG, map, u);
		return u;
	}
	
	/**
	 * 根据Id获取意见
	 * @param oid
	 * @return
	 */
	public UOpinion query(String oid){
		UOpinion u = new UOpinion();
		try {
			JSONObject jb = CommunalService.getInitial(InterFace.Handle.OPINION_DETAIL, oid, u);
			// A true state with null jb throws here, and the catch reports it as a parse error.
			if(u.isState()){
				u.setO_content(jb.getString("o_content"));
				u.setO_reply(jb.getString("o_reply"));
				u.setO_create_time(jb.getString("o_create_time"));
				u.setO_status(jb.getString("o_status"));
			}
		} catch (Exception e) {
			u.setState(false);
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}
	
	/**
	 * 意见列表
	 * @param page
	 * @param pageSize
	 * @param isPage
	 * @param uid
	 * @return
	 */
	public Page<UOpinion> list(int page, int pageSize, boolean isPage, String uid){
		Page<UOpinion> sc = new Page<UOpinion>(); 
		try {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("u_id", uid);
			JSONObject jb = CommunalService.getInitial(InterFace.Handle.OPINION_LIST, map, sc);
			// Parsing depends on the state left on sc, not on jb being non-null; a null jb throws
			// and is caught below.
			if(sc.isState()){
				List<UOpinion> list = new ArrayList<UOpinion>(); 
				// The total row count is read only for the first page. List items carry id,
				// content and time but no reply or status; those come from query.
				if(page == 1){
					sc.setRows(jb.getInt("rows"));
				}
				JSONArray arr = jb.getJSONArray("list");
				for(int i=0; i< arr.length(); i++){
					JSONObject j = arr.getJSONObject(i);
					UOpinion u = new UOpinion();
					u.setO_id(j.getString("o_id"));
					u.setO_content(j.getString("o_content"));
					u.setO_create_time(j.getString("o_create_time"));
					list.add(u);
				}
				sc.setList(list);
			}
		} catch (Exception e) {
			sc.setState(false);
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
	
}
