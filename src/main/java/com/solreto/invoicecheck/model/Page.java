package com.solreto.invoicecheck.model;

import java.util.List;

/**
 * 分页结果：当前页数据、总条数、积分合计
 */
public class Page<T> extends Result {

	/**
	 * Null until set. Callers read it only after isState reports success.
	 */
	private List<T> list;
	/**
	 * Total count across all pages, not the size of list.
	 */
	private int rows;
	/**
	 * Score total sent with the page.
	 */
	private int score;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
