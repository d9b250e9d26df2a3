/*
 * Holds the data for one ListDataAdapter row: left, center and right texts, an id text, and two
 * visibility flags. Fields are public and also reachable through getters and setters. By default
 * the center text is shown and the right text is hidden, so setShowRight(true) is needed to
 * display text_right.
 */
package com.solreto.invoicecheck.ui.utils;

public class ListItem {

	public String text_left;

	public String text_center;

	/**
	 * ListDataAdapter passes this text to Html.fromHtml, so any markup in it is rendered.
	 */
	public String text_right;
	public String text_id;

	public boolean isShowCenter = true;

	public boolean isShowRight = false;

	public boolean isShowRight() {
		return isShowRight;
	}

	public void setShowRight(boolean isShowRight) {
		this.isShowRight = isShowRight;
	}




	public String getText_left() {
		return text_left;
	}

	public void setText_left(String text_left) {
		this.text_left = text_left;
	}

	public String getText_center() {
		return text_center;
	}

	public void setText_center(String text_center) {
		this.text_center = text_center;
	}

	public String getText_right() {
		return text_right;
	}

	public void setText_right(String text_right) {
		this.text_right = text_right;
	}

	public boolean isShowCenter() {
		return isShowCenter;
	}

	public void setShowCenter(boolean isShowCenter) {
		this.isShowCenter = isShowCenter;
	}

	public String getText_id() {
		return text_id;
	}

	public void setText_id(String text_id) {
		this.text_id = text_id;
	}



}
