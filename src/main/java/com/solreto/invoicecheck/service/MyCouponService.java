/*
 * Fetches coupon data from the server and maps the JSON replies onto model objects: coupon types,
 * a paged list of a user's coupons, one coupon record's details, and the outcome of using a
 * coupon. Each method posts to the same address with a handle-specific parameter and checks that
 * handleResp matches the expected HandleResp code. It then records the state and reads data fields
 * only on SUCCESS. Failures are not thrown; they become a state and a message on the returned
 * object.
 */
package com.solreto.invoicecheck.service;

import android.util.Log;

import com.iteam.android.utils.CustomerHttpClient;
import com.iteam.android.utils.GsonUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UCouponDetail;
import com.solreto.invoicecheck.model.UCouponsType;
import com.solreto.invoicecheck.model.UMyCoupons;
import com.solreto.invoicecheck.model.UseCouponDetail;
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

public class MyCouponService {

	/**
	 * The info field is set whenever the reply parses, even when handleResp did not match; in that
	 * case toast receives whatever state the Page already holds.
	 */
	public Page<UCouponsType> query() {
		Page<UCouponsType> sc = new Page<UCouponsType>();
		try {
			String msg = CustomerHttpClient.post(CommonStatic.IP,
					ParamsUtils.Params(InterFace.Handle.UCOUPONS_TYPE, ""));
			JSONObject jo = new JSONObject(msg);
			if (jo.getInt("handleResp") == InterFace.HandleResp.UCOUPONS_TYPE.ecode) {
				sc.setState(jo.getInt("state"));
				if (sc.getState() == InterFace.Result.SUCCESS.ecode) {
					List<UCouponsType> list = new ArrayList<UCouponsType>();
					// Here data arrives as JSON text holding an array of objects with ct_id and
					// ct_name. One missing field aborts the whole list through the parse-error
					// branch.
					JSONArray arr = new JSONArray(jo.getString("data"));
					for (int i = 0; i < arr.length(); i++) {
						JSONObject j = arr.getJSONObject(i);
						UCouponsType u = new UCouponsType();
						u.setCt_id(j.getString("ct_id"));
						u.setCt_name(j.getString("ct_name"));
						list.add(u);
					}
					sc.setList(list);
				}
			}
			sc.setInfo(Result.toast(sc.getState()));
		} catch (ConnectTimeoutException e) {
			sc.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			sc.setInfo("数据解析异常，请稍后再试！");
		}
		return sc;
	}

	public Page<UMyCoupons> list(int page, int pageSize, boolean isPage,
			String u_id, String couponType) {
		Page<UMyCoupons> sc = new Page<UMyCoupons>();
		try {
			// Paging and filter values are sent as one Gson JSON object, and u_id and ct_id are
			// passed as given.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("page", page);
			map.put("rows", pageSize);
			map.put("isPage", isPage);
			map.put("u_id", u_id);
			map.put("ct_id", couponType);
			String msg = CustomerHttpClient.post(CommonStatic.IP, ParamsUtils
					.Params(InterFace.Handle.RECEIVEUSEDRECORD_EXCHANGE_LIST, GsonUtil
							.getGson().toJson(map)));
			JSONObject jo = new JSONObject(msg);
			if (jo.getInt("handleResp") == InterFace.HandleResp.RECEIVEUSEDRECORD_EXCHANGE_LIST.ecode) {
				sc.setState(jo.getInt("state"));
				if (sc.getState() == InterFace.Result.SUCCESS.ecode) {
					List<UMyCoupons> list = new ArrayList<UMyCoupons>();
					JSONObject jb = new JSONObject(jo.getString("data"));

					// Only the first page reads the total row count. For later pages rows keeps
					// the Page default, so the caller must keep the count from page 1.
					if (page == 1) {
						sc.setRows(jb.getInt("rows"));
					}

					JSONArray arr = jb.getJSONArray("list");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject j = arr.getJSONObject(i);
						UMyCoupons u = new UMyCoupons();
						u.setC_id(j.getString("c_id"));
						u.setC_name(j.getString("c_name"));
						u.setC_degree(j.getString("c_degree"));
						u.setCt_name(j.getString("ct_name"));
						u.setC_begin_time(j.getString("c_begin_time"));
						u.setC_end_time(j.getString("c_end_time"));
						u.setRur_id(j.getString("rur_id"));
						// The store name is filled from the reply's b_name key.
						u.setS_name(j.getString("b_name"));
						list.add(u);
					}
					sc.setList(list);
				}
				// Unlike query, the message here is set only when the reply belongs to this
				// handle; on a mismatch info is left as it was.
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
	 * Sends the record id itself as the request parameter and returns a detail object that carries
	 * that id even when the request fails.
	 */
	public UCouponDetail queryMyCouponDetails(String rur_id) {
		UCouponDetail u = new UCouponDetail();
		u.setRur_id(rur_id);
		try {
			String msg = CustomerHttpClient.post(CommonStatic.IP,
					ParamsUtils.Params(InterFace.Handle.RECEIVEUSEDRECORD, rur_id));
			JSONObject jo = new JSONObject(msg);
			if (jo.getInt("handleResp") == InterFace.HandleResp.RECEIVEUSEDRECORD.ecode) {
				u.setState(jo.getInt("state"));
				if (u.getState() == InterFace.Result.SUCCESS.ecode) {
					// Here data is a nested object rather than text, and c_score must be numeric,
					// otherwise the parse-error message is used.
					JSONObject data = jo.getJSONObject("data");
					u.setCt_name(data.getString("ct_name"));
					u.setC_name(data.getString("c_name"));
					u.setC_degree(data.getString("c_degree"));
					u.setS_name(data.getString("b_name"));
					u.setC_score(data.getInt("c_score"));
					u.setC_begin_time(data.getString("c_begin_time"));
					u.setC_end_time(data.getString("c_end_time"));
					u.setC_detail(data.getString("c_detail"));
				}
			}
			u.setInfo(Result.toast(u.getState()));
		} catch (JSONException e) {
			u.setInfo("数据解析异常，请稍后再试！");
		} catch (ConnectTimeoutException e) {
			u.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}

	/**
	 * Takes only the state code from the reply and copies it into both return_state and state. No
	 * data fields are read, and no message is set when parsing succeeds.
	 */
	public UseCouponDetail useMyCouponDetails(String rur_id) {
		UseCouponDetail u = new UseCouponDetail();
		try {
			String msg = CustomerHttpClient.post(CommonStatic.IP,
					ParamsUtils.Params(InterFace.Handle.COUPONS_USE, rur_id));
			JSONObject jo = new JSONObject(msg);
			Log.i("msg", msg);
			if (jo.getInt("handleResp") == InterFace.HandleResp.COUPONS_USE.ecode) {
				u.setReturn_state(jo.getInt("state"));
				u.setState(jo.getInt("state"));
			}
		} catch (JSONException e) {
			u.setInfo("数据解析异常，请稍后再试！");
		} catch (ConnectTimeoutException e) {
			u.setInfo("数据传输超时，请稍后再试！");
		} catch (Exception e) {
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}
}
