package com.solreto.invoicecheck.model;

/**
 * 密保问题列表：编号与内容按下标一一对应
 */
public class USecQuestions extends Result {

	private String[] listcode;
	private String[] listName;

	public String[] getListcode() {
		return listcode;
	}

	public void setListcode(String[] listcode) {
		this.listcode = listcode;
	}

	public String[] getListName() {
		return listName;
	}

	public void setListName(String[] listName) {
		this.listName = listName;
	}
}
