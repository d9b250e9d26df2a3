/*
 * Loads security questions: the full catalogue as parallel code and content arrays, or the
 * question set for one mobile number. Both go through CommunalService and report failure through
 * state and a message instead of throwing.
 */
package com.solreto.invoicecheck.service;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.USecQuestion;
import com.solreto.invoicecheck.model.USecQuestions;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserQuestionService {

	private static UserQuestionService service = null;

	public static UserQuestionService getService() {
		if (service == null) {
			service = new UserQuestionService();
		}
		return service;
	}

	private UserQuestionService() {
	}

	/**
	 * 查询问题
	 *
	 * @return
	 */
	public USecQuestions query() {
		USecQuestions us = new USecQuestions();
		try {
			// The reply is turned back into text and parsed as an array; a null reply throws
			// NullPointerException here and is reported as a parse failure.
			String str = CommunalService.getInitial(InterFace.Handle.QUESTION_QUERY).toString();
			JSONArray arr = new JSONArray(str);
			String[] code = new String[arr.length()];
			String[] name = new String[arr.length()];
			// The arrays stay aligned by index: code[0] and name[0] both come from the first array
			// element, so listcode and listName must be read together.
			for (int i = 0; i < arr.length(); i++) {
				JSONObject j = arr.getJSONObject(i);
				code[i] = j.getString("s_code");
				name[i] = j.getString("s_content");
			}
			us.setListcode(code);
			us.setListName(name);
			us.setState(true);
		} catch (Exception e) {
			us.setState(false);
			us.setInfo("数据解析异常，请稍后再试！");
		}
		return us;
	}

	/**
	 * 根据手机号获取问题
	 *
	 * @param phone
	 * @return
	 */
	public USecQuestion query(String phone) {
		USecQuestion us = new USecQuestion();
		try {
			JSONObject data = CommunalService.getInitial(InterFace.Handle.USER_QUESTION, phone, us);
			if (us.isState()) {
				us.setState(true);
				us.setS_code(data.getString("s_code"));
				us.setS_content(data.getString("s_content"));
				us.setS_status(data.getString("s_status"));
			}
		} catch (Exception e) {
			us.setState(false);
			us.setS_status("数据解析异常，请稍后再试！");
		}
		return us;
	}
}
