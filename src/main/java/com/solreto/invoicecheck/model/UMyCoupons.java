package com.solreto.invoicecheck.model;

/**
 * 我的优惠券
 */
public class UMyCoupons {

	private String c_id;
	private String c_name;
	private String c_degree;
	private String ct_name;
	private String c_begin_time;
	private String c_end_time;
	private String rur_id;
	private String s_name;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}

	public String getC_degree() {
		return c_degree;
	}

	public void setC_degree(String c_degree) {
		this.c_degree = c_degree;
	}

	public String getCt_name() {
		return ct_name;
	}

	public void setCt_name(String ct_name) {
		this.ct_name = ct_name;
	}

	public String getC_begin_time() {
		return c_begin_time;
	}

	public void setC_begin_time(String c_begin_time) {
		this.c_begin_time = c_begin_time;
	}

	public String getC_end_time() {
		return c_end_time;
	}

	public void setC_end_time(String c_end_time) {
		this.c_end_time = c_end_time;
	}

	public String getRur_id() {
		return rur_id;
	}

	public void setRur_id(String rur_id) {
		this.rur_id = rur_id;
	}

	public String getS_name() {
		return s_name;
	}

	public void setS_name(String s_name) {
		this.s_name = s_name;
	}
}
