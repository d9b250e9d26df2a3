package com.solreto.invoicecheck.model;

/**
 * 意见反馈
 */
public class UOpinion extends Result {

	private String o_id;
	private String o_content;
	private String o_reply;
	private String o_create_time;
	private String o_status;

	public String getO_id() {
		return o_id;
	}

	public void setO_id(String o_id) {
		this.o_id = o_id;
	}

	public String getO_content() {
		return o_content;
	}

	public void setO_content(String o_content) {
		this.o_content = o_content;
	}

	public String getO_reply() {
		return o_reply;
	}

	public void setO_reply(String o_reply) {
		this.o_reply = o_reply;
	}

	public String getO_create_time() {
		return o_create_time;
	}

	public void setO_create_time(String o_create_time) {
		this.o_create_time = o_create_time;
	}

	public String getO_status() {
		return o_status;
	}

	public void setO_status(String o_status) {
		this.o_status = o_status;
	}
}
