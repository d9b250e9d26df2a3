package com.solreto.invoicecheck.model;

/**
 * 积分商城礼品
 */
public class UGoods extends Result {

	/**
	 * Extending Result lets the same object report status as well as goods data.
	 */
	private String c_id;
	private String ct_id;
	private String ct_name;
	private String b_id;
	private String b_name;
	private String b_summary;
	private String c_name;
	private String c_degree;
	/**
	 * Int fields default to 0 when a value is never set.
	 */
	private int c_score;
	private String c_create_time;
	/**
	 * Circulation, amount received and amount are three separate counts, stored as given.
	 */
	private int c_circulation;
	private int c_receive_amount;
	/**
	 * Times stay as text, with no parsing here.
	 */
	private String c_begin_time;
	private String c_end_time;
	private String c_detail;
	private int c_amount;

	public String getC_id() {
		return c_id;
	}

	public void setC_id(String c_id) {
		this.c_id = c_id;
	}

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

	public void setB_id(String b_id) {
		this.b_id = b_id;
	}

	public String getB_name() {
		return b_name;
	}

	public void setB_name(String b_name) {
		this.b_name = b_name;
	}

	public void setB_summary(String b_summary) {
		this.b_summary = b_summary;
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

	public int getC_score() {
		return c_score;
	}

	public void setC_score(int c_score) {
		this.c_score = c_score;
	}

	public String getC_create_time() {
		return c_create_time;
	}

	public void setC_create_time(String c_create_time) {
		this.c_create_time = c_create_time;
	}

	public int getC_circulation() {
		return c_circulation;
	}

	public void setC_circulation(int c_circulation) {
		this.c_circulation = c_circulation;
	}

	public int getC_receive_amount() {
		return c_receive_amount;
	}

	public void setC_receive_amount(int c_receive_amount) {
		this.c_receive_amount = c_receive_amount;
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

	public String getC_detail() {
		return c_detail;
	}

	public void setC_detail(String c_detail) {
		this.c_detail = c_detail;
	}

	public int getC_amount() {
		return c_amount;
	}

	public void setC_amount(int c_amount) {
		this.c_amount = c_amount;
	}
}
