package com.solreto.invoicecheck.model;

/**
 * 积分明细
 */
public class UMyScore {

	private String s_type;
	private int score;
	private String date;

	public String getS_type() {
		return s_type;
	}

	public void setS_type(String s_type) {
		this.s_type = s_type;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
