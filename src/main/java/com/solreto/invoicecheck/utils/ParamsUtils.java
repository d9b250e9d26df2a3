/*
 * Builds the HTTP name/value pairs for server requests. A request usually carries "handle", which
 * is the Handle's ecode turned into a string, and "param". Params returns both at once, equal to
 * handleParam followed by ParamParam. NameValue wraps any other name and value pair.
 */
package com.solreto.invoicecheck.utils;

import com.solreto.invoicecheck.hand.InterFace;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamsUtils {

	/*
	 * 返回handle一个参数
	 */
	public static NameValuePair handleParam(InterFace.Handle handle){
		return new BasicNameValuePair("handle", String.valueOf(handle.ecode));
	}
	
	/*
	 * 返回Param一个参数
	 */
	public static NameValuePair ParamParam(String value){
		return new BasicNameValuePair("param", value);
	}
	
	/*
	 * 一般要传两个参数
	 */
	public static NameValuePair[] Params(InterFace.Handle handle, String param){
		// Order is fixed: handle first, then param.
		return new NameValuePair[] {new BasicNameValuePair("handle",
				String.valueOf(handle.ecode)),
				new BasicNameValuePair("param", param)};
	}

	/**
	 * 创建动态的一个参数
	 * @param name
	 * @param value
	 */
	public static NameValuePair NameValue(String name, String value){
		return new BasicNameValuePair(name, value);
	}
	
}
