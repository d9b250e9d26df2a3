package com.solreto.invoicecheck.model;

/**
 * 抽奖池、捐赠池发票
 */
public class ULottery {

	private String i_id;
	private String i_fpdm;
	private String i_fphm;
	private String checkTime;
	private String prize;
	private String c_name;

	public String getI_id() {
		return i_id;
	}

	public void setI_id(String i_id) {
		this.i_id = i_id;
	}

	public String getI_fpdm() {
		return i_fpdm;
	}

	public void setI_fpdm(String i_fpdm) {
		this.i_fpdm = i_fpdm;
	}

	public String getI_fphm() {
		return i_fphm;
	}

	public void setI_fphm(String i_fphm) {
		this.i_fphm = i_fphm;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}

	public String getC_name() {
		return c_name;
	}

	public void setC_name(String c_name) {
		this.c_name = c_name;
	}
}
