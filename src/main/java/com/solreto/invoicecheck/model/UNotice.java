package com.solreto.invoicecheck.model;

/**
 * 通知公告
 */
public class UNotice extends Result {

	private String n_id;
	private String n_title;
	private String n_content;
	private String n_create_time;

	public String getN_id() {
		return n_id;
	}

	public void setN_id(String n_id) {
		this.n_id = n_id;
	}

	public String getN_title() {
		return n_title;
	}

	public void setN_title(String n_title) {
		this.n_title = n_title;
	}

	public String getN_content() {
		return n_content;
	}

	public void setN_content(String n_content) {
		this.n_content = n_content;
	}

	public String getN_create_time() {
		return n_create_time;
	}

	public void setN_create_time(String n_create_time) {
		this.n_create_time = n_create_time;
	}
}
