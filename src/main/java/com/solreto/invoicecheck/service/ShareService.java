/*
 * Fetches a user's sign-in and participation scores, or records a sign-in or participation. Each
 * method passes a handle code, a request payload and a new Sign to CommunalService.getInitial,
 * then copies fields from the returned JSON into that Sign. The Sign returns with state false if
 * the call reports failure, returns no data, or lacks an expected key.
 */
package com.solreto.invoicecheck.service;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Sign;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareService {
	
	/**
	 * Created lazily by the first getService call; later calls return the same instance.
	 */
	private static ShareService service = null;
	
	public static ShareService getService(){
		if(service == null){
			service = new ShareService();
		}
		return service;
	}
	
	/**
	 * 签到之前的内容
	 * @param uid
	 * @return
	 */
	public Sign signBefore(String uid){
		
		Sign sign = new Sign();
		JSONObject data =  CommunalService.getInitial(InterFace.Handle.CURR_SIGNIN, uid, sign);
		// Needs both a true state on sign and non-null data; otherwise state is forced false and
		// info is left unchanged.
		if(sign.isState() && data != null){
			try {
				sign.setSignin_count(data.getString("signin_count"));
				sign.setSignin_score(data.getInt("signin_score"));
				sign.setPartake_score(data.getInt("partake_score"));
				sign.setU_total_score(data.getInt("u_total_score"));
				sign.setIsSignin(data.getBoolean("isSignin"));
				sign.setU_name(data.getString("u_name"));
			} catch (Exception e) {
				// A missing or mistyped key makes an org.json getter throw, so a partly filled
				// Sign is returned flagged as failed.
				sign.setState(false);
				sign.setInfo("数据解析异常，请稍后再试！");
			}
		}else{
			sign.setState(false);
		}
		
		return sign;
	}
	
	/**
	 * 签到
	 * @param uid
	 * @return
	 */
	public Sign sign(String uid){
		
		Sign sign = new Sign();
		JSONObject data =  CommunalService.getInitial(InterFace.Handle.SIGNIN, uid, sign);
		if(sign.isState() && data != null){
			try {
				sign.setSignin_count(data.getString("signin_count"));
				sign.setSignin_score(data.getInt("signin_score"));
				sign.setPartake_score(data.getInt("partake_score"));
				// This reply adds tomorrow's sign-in score but has no user name or signed-in flag.
				sign.setSignin_tomorrow_score(data.getInt("signin_tomorrow_score"));
				sign.setU_total_score(data.getInt("u_total_score"));
			} catch (Exception e) {
				sign.setState(false);
				sign.setInfo("数据解析异常，请稍后再试！");
			}
		}else{
			sign.setState(false);
		}
		
		return sign;
	}
	
	/**
	 * 参与活动
	 * @param uid
	 * @param shareType
	 * @return
	 */
	public Sign share(String uid, String shareType){
		Sign sign = new Sign();
		// Sends a map of user id and participation type instead of the bare uid.
		Map<String,Object> parameter = new HashMap<String,Object>();
		parameter.put("u_id", uid);
		parameter.put("partake_type", shareType);
		JSONObject data =  CommunalService.getInitial(InterFace.Handle.PARTAKE, parameter, sign);
		if(sign.isState() && data != null){
			try {
				sign.setPartake_score(data.getInt("partake_score"));
				sign.setU_total_score(data.getInt("u_total_score"));
			} catch (Exception e) {
				sign.setState(false);
				sign.setInfo("数据解析异常，请稍后再试！");
			}
		}else{
			sign.setState(false);
		}
		return sign;
	}
	
}
