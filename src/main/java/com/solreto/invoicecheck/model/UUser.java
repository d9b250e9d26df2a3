package com.solreto.invoicecheck.model;

/**
 * 用户
 */
public class UUser extends Result {

	private String u_id;
	private String u_account;
	private String u_pwd;
	private String u_mobile_no;
	private String u_name;
	private String u_create_time;
	private long u_total_score;
	private String u_email;
	private String u_qq;
	private String u_idcard;
	private String kaptcha;
	private String s_code;
	private String us_answer;
	private String u_referral;

	public String getU_id() {
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public void setU_account(String u_account) {
		this.u_account = u_account;
	}

	public String getU_pwd() {
		return u_pwd;
	}

	public void setU_pwd(String u_pwd) {
		this.u_pwd = u_pwd;
	}

	public String getU_mobile_no() {
		return u_mobile_no;
	}

	public void setU_mobile_no(String u_mobile_no) {
		this.u_mobile_no = u_mobile_no;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public void setU_create_time(String u_create_time) {
		this.u_create_time = u_create_time;
	}

	public long getU_total_score() {
		return u_total_score;
	}

	public void setU_total_score(long u_total_score) {
		this.u_total_score = u_total_score;
	}

	public String getU_email() {
		return u_email;
	}

	public void setU_email(String u_email) {
		this.u_email = u_email;
	}

	public String getU_qq() {
		return u_qq;
	}

	public void setU_qq(String u_qq) {
		this.u_qq = u_qq;
	}

	public String getU_idcard() {
		return u_idcard;
	}

	public void setU_idcard(String u_idcard) {
		this.u_idcard = u_idcard;
	}

	public String getKaptcha() {
		return kaptcha;
	}

	public void setKaptcha(String kaptcha) {
		this.kaptcha = kaptcha;
	}

	public String getS_code() {
		return s_code;
	}

	public void setS_code(String s_code) {
		this.s_code = s_code;
	}

	public String getUs_answer() {
		return us_answer;
	}

	public void setUs_answer(String us_answer) {
		this.us_answer = us_answer;
	}

	public String getU_referral() {
		return u_referral;
	}

	public void setU_referral(String u_referral) {
		this.u_referral = u_referral;
	}
}
