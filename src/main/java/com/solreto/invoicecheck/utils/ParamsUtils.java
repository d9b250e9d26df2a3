package com.solreto.invoicecheck.utils;

import com.solreto.invoicecheck.hand.InterFace;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParamsUtils {

	/*
	 * 返回handle一个参数
	 */
	public static NameValuePair handleParam(InterFace.Handle handle){
		NameValuePair par = new BasicNameValuePair("handle", new StringBuilder(String.valueOf(handle.ecode)).toString());
		return par;
	}
	
	/*
	 * 返回Param一个参数
	 */
	public static NameValuePair ParamParam(String value){
		NameValuePair par = new BasicNameValuePair("param", value);
		return par;
	}
	
	/*
	 * 一般要传两个参数
	 */
	public static NameValuePair[] Params(InterFace.Handle handle, String param){
		NameValuePair[] pa = {new BasicNameValuePair("handle",
				new StringBuilder(String.valueOf(handle.ecode)).toString()),
				new BasicNameValuePair("param", param)};
		return pa;
	}

	/**
	 * 创建动态的一个参数
	 * @param name
	 * @param value
	 */
	public static NameValuePair NameValue(String name, String value){
		NameValuePair par = new BasicNameValuePair(name, value);
		return par;
	}
	
}
