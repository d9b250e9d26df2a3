/*
 * Calls the points-store endpoints directly. Each method posts a handle code and an optional
 * payload, built by ParamsUtils.Params, to CommonStatic.IP and parses the JSON reply into a Page,
 * UGoods or Result. A reply is accepted only when its handleResp equals the code expected for that
 * request. Its state is then copied, and the data is parsed only when that state equals the
 * success code. Timeouts and other exceptions are caught and turned into a user-facing info
 * message.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.GsonUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UGoods;
import com.solreto.invoicecheck.model.UGoodsType;
import com.solreto.invoicecheck.utils.CommonStatic;
import com.solreto.invoicecheck.utils.ParamsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城
 *
 */
public class StoreService {

	/**
	 * 获取奖品类别
	 * @return
	 */
	public Page<UGoodsType> getUGoodsType(){
		// Returned as it is on every path. Its info holds the toast for the state, a timeout
		// message or a parse message.
		Page<UGoodsType>  sc = new Page<UGoodsType>();
		try {
				String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils.Params(InterFace.Handle.UCOUPONS_TYPE, null));
				JSONObject jo = new JSONObject(msg);
				// If handleResp does not match, sc is returned with its default state and no info.
				if(jo.getInt("handleResp") == InterFace.HandleResp.UCOUPONS_TYPE.ecode){
					sc.setState(jo.getInt("state"));
					if(sc.getState() == InterFace.Result.SUCCESS.ecode){
						List<UGoodsType> list = new ArrayList<UGoodsType>();
						// The data field holds the array as a string, so it is read with getString
						// and parsed a second time.
						JSONArray jb = new JSONArray(jo.getString("data"));
						for(int i=0; i< jb.length(); i++){
							JSONObject j = jb.getJSONObject(i);
							UGoodsType u = new UGoodsType();
							u.setId(j.getString("ct_id"));
							u.setName(j.getString("ct_name"));
							list.add(u);
						}
						sc.setList(list);
					}
					sc.setInfo(Result.toast(sc.getState()));
				}
		} catch (ConnectTimeoutException e) {
			sc.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
	
	/**
	 * 查询礼品列表
	 * @param page
	 * @param pageSize
	 * @param isPage
	 * @param type
	 * @return
	 */
	public Page<UGoods> queryGoodsList(int page, int pageSize, boolean isPage, String type){
		Page<UGoods>  sc = new Page<UGoods>();
		try {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("type", type);
			// The query map is serialized to a JSON string with Gson and sent as the payload.
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils.Params(InterFace.Handle.UCOUPONS_LIST, GsonUtil.getGson().toJson(map)));
			JSONObject jo = new JSONObject(msg);
			if(jo.getInt("handleResp") == InterFace.HandleResp.UCOUPONS_LIST.ecode){
				sc.setState(jo.getInt("state"));
				if(sc.getState() == InterFace.Result.SUCCESS.ecode){
					List<UGoods> list = new ArrayList<UGoods>();
					JSONObject jb = new JSONObject(jo.getString("data"));
					// The total row count is read only for the first page; later pages leave rows
					// at its default.
					if(page == 1){
						sc.setRows(jb.getInt("rows"));
					}
					JSONArray arr = jb.getJSONArray("list");
					for(int i=0; i< arr.length(); i++){
						JSONObject j = arr.getJSONObject(i);
						UGoods u = new UGoods();
						u.setC_id(j.getString("c_id"));
						u.setC_name(j.getString("c_name"));
						u.setC_degree(j.getString("c_degree"));
						u.setC_circulation(j.getInt("c_circulation"));
						u.setC_receive_amount(j.getInt("c_receive_amount"));
						u.setC_begin_time(j.getString("c_begin_time"));
						u.setC_end_time(j.getString("c_end_time"));
						u.setC_amount(j.getInt("c_amount"));
						list.add(u);
					}
					sc.setList(list);
				}
				sc.setInfo(Result.toast(sc.getState()));
			}
		} catch (ConnectTimeoutException e) {
			sc.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}
	
	/**
	 * 查询礼品
	 * @param id
	 * @return
	 */
	public UGoods queryGoods(String id){
		UGoods u = new UGoods();
		try {
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils.Params(InterFace.Handle.UCOUPONS, id));
			JSONObject jo = new JSONObject(msg);
			if(jo.getInt("handleResp") == InterFace.HandleResp.UCOUPONS.ecode){
				u.setState(jo.getInt("state"));
				if(u.getState() == InterFace.Result.SUCCESS.ecode){
					// Here data is read as a nested object, while the list calls parse it from a
					// string.
					JSONObject data = jo.getJSONObject("data");
					u.setC_id(data.getString("c_id"));
					u.setCt_id(data.getString("ct_id"));
					u.setCt_name(data.getString("ct_name"));
					u.setB_id(data.getString("b_id"));
					u.setB_name(data.getString("b_name"));
					u.setB_summary(data.getString("b_summary"));
					u.setC_name(data.getString("c_name"));
					u.setC_degree(data.getString("c_degree"));
					u.setC_score(data.getInt("c_score"));
					u.setC_create_time(data.getString("c_create_time"));
					u.setC_circulation(data.getInt("c_circulation"));
					u.setC_receive_amount(data.getInt("c_receive_amount"));
					u.setC_begin_time(data.getString("c_begin_time"));
					u.setC_end_time(data.getString("c_end_time"));
					u.setC_detail(data.getString("c_detail"));
					u.setC_amount(data.getInt("c_amount"));
				}
			}
			// This runs even when handleResp does not match, so the toast is then built from u's
			// default state.
			u.setInfo(Result.toast(u.getState()));
		}catch(JSONException e){
			u.setInfo("数据解析异常，请稍后再试！");
		} catch (ConnectTimeoutException e) {
			u.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}
	
	/**
	 * 领取礼品
	 * @param uid
	 * @param id
	 * @param amount
	 * @return
	 */
	public Result receiveGoods(String uid, String id, String amount){
		Result result = new Result();
		try {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("u_id", uid);
			map.put("c_id", id);
			map.put("amount", amount);
			// User id, goods id and amount are sent as a Gson-serialized map; only the reply state
			// is read back.
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils.Params(InterFace.Handle.EXCHANGE_COUPONS, GsonUtil.getGson().toJson(map)));
			JSONObject jo = new JSONObject(msg);
			if(jo.getInt("handleResp") == InterFace.HandleResp.EXCHANGE_COUPONS.ecode){
				result.setState(jo.getInt("state"));
			}
			result.setInfo(Result.toast(result.getState()));
		}catch(JSONException e){
			result.setInfo("数据解析异常，请稍后再试！");
		} catch (ConnectTimeoutException e) {
			result.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			result.setInfo("数据解析异常，请稍后再试！");
		}
		return result;
	}
	
}
