/*
 * Posts a request for a handle to the address in CommonStatic.IP and unpacks the JSON reply, which
 * carries handleResp, state, data and sometimes info. The public overloads only build the request
 * parameters and pass them to one of three private workers. The parameters come from a map turned
 * into JSON with Gson, from a ready string, or from the handle alone. The first worker hands back
 * the raw data text or null and reports no errors. The two workers that take a Result also write
 * into it the raw reply, the state code, a success flag and a user message, so callers read both
 * the return value and the Result after one call.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.GsonUtil;
import com.iteam.android.utils.StringUtil;
import com.tencent.mm.sdk.platformtools.Log;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.utils.ParamsUtils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunalService {

	public static String getInitial(InterFace.Handle handle, Map<String, Object> map){
		return getInitial(handle, ParamsUtils.Params(handle, GsonUtil.getGson().toJson(map)));
	}
	public static String getInitial(InterFace.Handle handle, String param){
		return getInitial(handle, ParamsUtils.Params(handle,param));
	}
	public static String getInitial(InterFace.Handle handle){
		return getInitial(handle, ParamsUtils.handleParam(handle));
	}
	/**
	 * Returns null on any failure instead of raising an error: a network or parse exception, a
	 * reply for another handle, or a state other than SUCCESS.
	 */
	private static String getInitial(InterFace.Handle handle, NameValuePair... params){
		String s=null;
		try {
			String msg = CustomerHttpClient.post(CommonStatic.IP,params);
			JSONObject jo = new JSONObject(msg);
			if (jo.getInt("handleResp")==handle.getHandleResp()) {
				if(jo.getInt("state")==InterFace.Result.SUCCESS.ecode){					
					s=jo.getString("data");
				}
			} 
		}catch (Exception e) {
		}
		return s;
	}

	public static JSONObject getInitial(InterFace.Handle handle, Map<String, Object> map, Result result){
		Log.i("communalService_____map",map.toString());
		return getInitial(handle,result,ParamsUtils.Params(handle, GsonUtil.getGson().toJson(map)));
	}
	
	
    public static JSONObject getInitial(InterFace.Handle handle, String param, Result result){
		return getInitial(handle, result, ParamsUtils.Params(handle,param));
	}
    public static JSONObject getInitial(InterFace.Handle handle, Result result){
		return getInitial(handle, result, ParamsUtils.handleParam(handle));
    }
    /**
     * Fills result step by step, raw text first and then the numeric state, so the caller can
     * still inspect the reply when later parsing fails. Example: a matching success reply whose
     * data is a plain string makes getJSONObject throw. In that case info becomes the no-data
     * message, the success flag is still set, and null is returned.
     */
    private static JSONObject getInitial(InterFace.Handle handle, Result result, NameValuePair... params){
		JSONObject data=null;
		try {	
			String msg = CustomerHttpClient.post(CommonStatic.IP,params);
			Log.i("CommunalService", msg);
			result.setData(msg);
			JSONObject jo = new JSONObject(msg);
			result.setState(jo.getInt("state"));
			if (jo.getInt("handleResp")==handle.getHandleResp()) {
				if(result.getState()==InterFace.Result.SUCCESS.ecode){	
					try {
						data=jo.getJSONObject("data");
					}catch (Exception e) {
						result.setInfo("无数据");
					}
                 	result.setState(true);
				}else{
	                // On a failure state the server's own info text is preferred; a missing or
	                // empty one falls back to Result.toast for the state code.
	                try {
	                	result.setInfo(jo.getString("info"));
	                	if(!StringUtil.hasText(result.getInfo())){
	                		result.setInfo(Result.toast(result.getState()));
	                	}
	                } catch (Exception e) {
	                	result.setInfo(Result.toast(result.getState()));
					}
				}
            }else{
            	// A reply that answers another handle is treated as a failure, with the generic
            	// message for whatever state it carried.
            	result.setInfo(Result.toast(result.getState()));
            }
		}catch (JSONException e) {
			result.setInfo("数据解析异常，请稍后再试！");
		}catch (ConnectTimeoutException e) {
			result.setInfo("数据传输超时，请稍后再试！");
		}catch (IOException e) {
			result.setInfo("数据解析异常，请稍后再试！");
		}catch (Exception e) {
			// Any remaining exception is printed and reported with the same timeout message.
			e.printStackTrace();
			result.setInfo("数据传输超时，请稍后再试！");
		}
		return data;
    }
    
    
    public static String getString(InterFace.Handle handle, Map<String, Object> map, Result result){
    	return getString(handle,result,ParamsUtils.Params(handle, GsonUtil.getGson().toJson(map)));
    }
	
	/**
	 * Same flow as the JSONObject worker, but data is returned as text. There is no catch-all
	 * here, so unchecked exceptions reach the caller.
	 */
	private static String getString(InterFace.Handle handle,Result result, NameValuePair... params){
		String data=null;
		try {	
			String msg = CustomerHttpClient.post(CommonStatic.IP,params);
			Log.i("CommunalService", msg);
			result.setData(msg);
			JSONObject jo = new JSONObject(msg);
			result.setState(jo.getInt("state"));
			if (jo.getInt("handleResp")==handle.getHandleResp()) {

				if(result.getState()==InterFace.Result.SUCCESS.ecode){
					try {
						data=jo.getString("data");
					}catch (Exception e) {
						result.setInfo("无数据");
					}
                 	result.setState(true);
				}else{
	                try {
	                 	result.setInfo(jo.getString("info"));
	                 	if(!StringUtil.hasText(result.getInfo())){
	                 		result.setInfo(Result.toast(result.getState()));
	                 	}
	                } catch (Exception e) {
	                	result.setInfo(Result.toast(result.getState()));
					}
				}
            }else{
            	result.setInfo(Result.toast(result.getState()));
            }
		}catch (JSONException e) {
			result.setInfo("数据解析异常，请稍后再试！");
		}catch (ConnectTimeoutException e) {
			result.setInfo("数据传输超时，请稍后再试！");
		}catch (IOException e) {
			result.setInfo("数据解析异常，请稍后再试！");
		}
		return data;
	}

}
