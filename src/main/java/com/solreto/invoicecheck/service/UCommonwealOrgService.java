/*
 * Loads the organisation list in a single request and maps each array element to a UCommonwealOrg
 * holding its code, logo and name.
 */
package com.solreto.invoicecheck.service;

import android.util.Log;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.UCommonwealOrg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UCommonwealOrgService {

	private static UCommonwealOrgService service = null;
	
	public static UCommonwealOrgService getService(){
		if(service == null){
			  service = new UCommonwealOrgService();
		} 
		return service;
	}
	
	private UCommonwealOrgService(){}
	
	/**
	 * 公益组织列表
	 * @return
	 */
	public List<UCommonwealOrg> list(){
		// Stays null when the reply has no text or anything fails. Callers must therefore tell
		// null apart from an empty list, which comes from an empty JSON array.
		List<UCommonwealOrg> list = null;
		
		 Map<String,Object> map = new HashMap<String, Object>();
		 map.put("page", 0);
		 map.put("rows", 0);
		 map.put("isPage", false);
		 try {
			String data = CommunalService.getInitial(InterFace.Handle.COMMONWEAL_ORG, map);
			if(StringUtil.hasText(data)){
				JSONArray arr = new JSONArray(data);
				list = new ArrayList<UCommonwealOrg>();
				for(int i=0; i< arr.length(); i++){ 
					JSONObject j = arr.getJSONObject(i);
					UCommonwealOrg u = new UCommonwealOrg();
					u.setC_code(j.getString("c_code"));
					u.setC_logo(j.getString("c_logo"));
					u.setC_name(j.getString("c_name"));
					list.add(u);
				}
			} 
		} catch (Exception e) {
			// The exception is only logged; the caller sees the failure as a null result.
			Log.i("UCommonwealOrg", StringUtil.getMessage(e));
			list = null;
		}  
		
		return list;
	}
	
}
