package com.solreto.invoicecheck.model;

/**
 * 优惠券类别
 */
public class UCouponsType {

	/**
	 * A plain holder with no Result status fields.
	 */
	private String ct_id;
	private String ct_name;

	public String getCt_id() {
		return ct_id;
	}

	public void setCt_id(String ct_id) {
		this.ct_id = ct_id;
	}

	public String getCt_name() {
		return ct_name;
	}

	public void setCt_name(String ct_name) {
		this.ct_name = ct_name;
	}
}
