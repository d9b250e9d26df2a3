/*
 * Looks up invoices by code, by history id or by fields the user typed in, and sends donations.
 * All of these go through CommunalService.getInitial, which receives the model object that is
 * later returned. The lookup methods copy response fields into a UInvoice when the state left on
 * it is true. A parse failure, including null data, sets state false and adds a parse-error
 * message.
 */
package com.solreto.invoicecheck.service;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UInvoice;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UInvoiceService {

	private static UInvoiceService service = null;

	public static UInvoiceService getService() {
		if (service == null) {
			service = new UInvoiceService();
		}
		return service;
	}

	private UInvoiceService() {
	}

	/**
	 * 查询发票
	 * 
	 * @param code
	 * @return
	 */
	public UInvoice query(String code) {
		UInvoice u = new UInvoice();
		try {
			JSONObject data = CommunalService.getInitial(InterFace.Handle.QUERY_INVOICE, code, u);
			if (u.isState()) {
				// A true state with null data makes this line throw NullPointerException. The
				// catch below turns that into a failed result.
				u.setI_id(data.getString("i_id"));
				u.setI_fpdm(data.getString("i_fpdm"));
				u.setI_fphm(data.getString("i_fphm"));
				u.setI_kpfmc(data.getString("i_kpfmc"));
				u.setI_fkfmc(data.getString("i_fkfmc"));
				u.setI_kjje(data.getString("i_kjje"));
				u.setI_kprq(data.getString("i_kprq"));
				u.setI_cyrq(data.getString("i_cyrq"));
				u.setI_fpzt(data.getInt("i_fpzt"));
				u.setI_sccy(data.getBoolean("i_sccy"));
				// These three fields are read only in query; historyQuery parses its reply without
				// them.
				u.setFirstValidCheck(data.getBoolean("firstValidCheck"));
				u.setIs_warning(data.getBoolean("is_warning"));
				u.setWarning_info(data.getString("warning_info"));
			}

		} catch (Exception e) {
			u.setState(false);
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}

	/**
	 * 历史查询（单个）
	 * 
	 * @param iid
	 * @return
	 */
	public UInvoice historyQuery(String iid) {
		UInvoice u = new UInvoice();
		try {
			JSONObject data = CommunalService.getInitial(InterFace.Handle.QUERY_HIS, iid, u);
			if (u.isState()) {
				u.setI_id(data.getString("i_id"));
				u.setI_fpdm(data.getString("i_fpdm"));
				u.setI_fphm(data.getString("i_fphm"));
				u.setI_kpfmc(data.getString("i_kpfmc"));
				u.setI_fkfmc(data.getString("i_fkfmc"));
				u.setI_kjje(data.getString("i_kjje"));
				u.setI_kprq(data.getString("i_kprq"));
				u.setI_cyrq(data.getString("i_cyrq"));
				u.setI_fpzt(data.getInt("i_fpzt"));
				u.setI_sccy(data.getBoolean("i_sccy"));
			}

		} catch (Exception e) {
			u.setState(false);
			u.setInfo("数据解析异常，请稍后再试！");
		}

		return u;
	}

	/**
	 * 三要素查询
	 * 
	 * @param i_type
	 * @param i_fpdm
	 * @param i_fphm
	 * @param i_kjje
	 * @param i_fkfmc
	 * @return
	 */
	public UInvoice inputQuery(String i_type, String i_fpdm, String i_fphm, String i_kjje, String i_fkfmc) {
		UInvoice u = new UInvoice();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", i_type);
			map.put("i_fpdm", i_fpdm);
			map.put("i_fphm", i_fphm);
			map.put("i_kjje", i_kjje);
			map.put("i_fkfmc", i_fkfmc);
			JSONObject data = CommunalService.getInitial(InterFace.Handle.INPUT_QUERY_3, map, u);
			// Unlike query and historyQuery, this checks for null data explicitly and gives state
			// false without an info message.
			if (u.isState() && data != null) {
				u.setI_fpdm(data.getString("i_fpdm"));
				u.setI_fphm(data.getString("i_fphm"));
				u.setI_kpfmc(data.getString("i_kpfmc"));
				u.setI_fkfmc(data.getString("i_fkfmc"));
				u.setI_kjje(data.getString("i_kjje"));
				u.setI_kprq(data.getString("i_kprq"));
				u.setI_cyrq(data.getString("i_cyrq"));
				u.setI_fpzt(data.getInt("i_fpzt"));
				u.setI_sccy(data.getBoolean("i_sccy"));
				u.setIs_equation(data.getBoolean("is_equation"));
				// i_id and firstValidCheck are optional. If i_id is missing or unreadable, both
				// are reset to "" and false while the rest of the result stays valid.
				try {
					u.setI_id(data.getString("i_id"));
					// firstValidCheck is read only when i_id is non-empty; an empty i_id leaves it
					// at the UInvoice default.
					if (StringUtil.hasText(u.getI_id())) {
						u.setFirstValidCheck(data.getBoolean("firstValidCheck"));
					} 
				} catch (Exception e) {
					u.setI_id("");
					u.setFirstValidCheck(false);
				}
			} else {
				u.setState(false);
			}
		} catch (Exception e) {
			u.setState(false);
			u.setInfo("数据解析异常，请稍后再试！");
		}
		return u;
	}

	/**
	 * 捐赠
	 * @param i_id
	 * @param c_code
	 * @return
	 */ 
	public Result donate(String i_id, String c_code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("i_id", i_id);
		map.put("c_code", c_code);
		Result result = new Result();
		// The return value is ignored; the outcome is whatever getInitial leaves on result.
		CommunalService.getInitial(InterFace.Handle.DONATE, map, result);
		return result;
	}
}
