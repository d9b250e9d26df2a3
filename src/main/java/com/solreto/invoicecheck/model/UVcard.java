package com.solreto.invoicecheck.model;

/**
 * 名片（付款方信息）
 */
public class UVcard extends Result {

	private String v_id;
	private String v_name;
	private int v_type;
	private String v_code;

	public String getV_id() {
		return v_id;
	}

	public void setV_id(String v_id) {
		this.v_id = v_id;
	}

	public String getV_name() {
		return v_name;
	}

	public void setV_name(String v_name) {
		this.v_name = v_name;
	}

	public int getV_type() {
		return v_type;
	}

	public void setV_type(int v_type) {
		this.v_type = v_type;
	}

	public String getV_code() {
		return v_code;
	}

	public void setV_code(String v_code) {
		this.v_code = v_code;
	}
}
