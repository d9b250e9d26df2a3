package com.solreto.invoicecheck.service;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.utils.CommonStatic;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CouponService {

	/**
	 * 首页广告图片地址列表（相对地址按 CommonStatic.url 补全），失败时返回 null
	 * 
	 * @return
	 */
	public List<String> queryAdvertisementList() {
		List<String> list = null;
		try {
			String data = CommunalService.getInitial(InterFace.Handle.ADVERTISEMENT_LIST);
			if (StringUtil.hasText(data)) {
				JSONArray arr = new JSONArray(data);
				URL base = new URL(CommonStatic.url);
				list = new ArrayList<String>();
				for (int i = 0; i < arr.length(); i++) {
					list.add(new URL(base, arr.getString(i)).toString());
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
}
