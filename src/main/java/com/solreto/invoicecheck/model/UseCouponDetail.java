package com.solreto.invoicecheck.model;

/**
 * 使用优惠券结果
 */
public class UseCouponDetail extends Result {

	private int return_state;

	public int getReturn_state() {
		return return_state;
	}

	public void setReturn_state(int return_state) {
		this.return_state = return_state;
	}
}
