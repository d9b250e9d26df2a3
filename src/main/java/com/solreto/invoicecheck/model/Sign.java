package com.solreto.invoicecheck.model;

/**
 * 签到、分享积分
 */
public class Sign extends Result {

	/**
	 * The sign-in count is text, while every score is an int.
	 */
	private String signin_count;
	private int signin_score;
	private int partake_score;
	private int u_total_score;
	private int signin_tomorrow_score;
	/**
	 * Read through getIsSignin, not isSignin. It defaults to false when never set.
	 */
	private boolean isSignin;
	private String u_name;

	public String getSignin_count() {
		return signin_count;
	}

	public void setSignin_count(String signin_count) {
		this.signin_count = signin_count;
	}

	public int getSignin_score() {
		return signin_score;
	}

	public void setSignin_score(int signin_score) {
		this.signin_score = signin_score;
	}

	public int getPartake_score() {
		return partake_score;
	}

	public void setPartake_score(int partake_score) {
		this.partake_score = partake_score;
	}

	public int getU_total_score() {
		return u_total_score;
	}

	public void setU_total_score(int u_total_score) {
		this.u_total_score = u_total_score;
	}

	public void setSignin_tomorrow_score(int signin_tomorrow_score) {
		this.signin_tomorrow_score = signin_tomorrow_score;
	}

	public boolean getIsSignin() {
		return isSignin;
	}

	public void setIsSignin(boolean isSignin) {
		this.isSignin = isSignin;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}
}
