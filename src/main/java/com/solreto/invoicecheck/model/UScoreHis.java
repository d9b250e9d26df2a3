package com.solreto.invoicecheck.model;

/**
 * 历史查验记录
 */
public class UScoreHis {

	private String s_id;
	private String i_cyrq;
	private String i_fphm;
	private int i_fpzt;
	private String s_create_time;

	public String getS_id() {
		return s_id;
	}

	public void setS_id(String s_id) {
		this.s_id = s_id;
	}

	public String getI_cyrq() {
		return i_cyrq;
	}

	public void setI_cyrq(String i_cyrq) {
		this.i_cyrq = i_cyrq;
	}

	public String getI_fphm() {
		return i_fphm;
	}

	public void setI_fphm(String i_fphm) {
		this.i_fphm = i_fphm;
	}

	public int getI_fpzt() {
		return i_fpzt;
	}

	public void setI_fpzt(int i_fpzt) {
		this.i_fpzt = i_fpzt;
	}

	public String getS_create_time() {
		return s_create_time;
	}

	public void setS_create_time(String s_create_time) {
		this.s_create_time = s_create_time;
	}

	/**
	 * 列表右侧显示的发票状态（带颜色的 HTML 文字）
	 */
	public String getString() {
		switch (i_fpzt) {
		case 1:
			return "<font color=\"#2e9a3c\">正常</font>";
		case 2:
			return "<font color=\"#888888\">作废</font>";
		case 3:
			return "<font color=\"#e0302c\">冲红</font>";
		case 4:
			return "<font color=\"#888888\">空白作废</font>";
		default:
			return "<font color=\"#888888\">无效</font>";
		}
	}
}
