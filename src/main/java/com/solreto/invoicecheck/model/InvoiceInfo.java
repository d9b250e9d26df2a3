package com.solreto.invoicecheck.model;

import java.io.Serializable;

/**
 * 手工输入的发票信息（三要素查验）
 */
public class InvoiceInfo implements Serializable {

	/**
	 * A fixed id lets stored or passed forms stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String invoice_code;
	private String invoice_no;
	/**
	 * The amount is kept as text, as entered, with no numeric parsing here.
	 */
	private String invoice_money;
	private String invoice_payer;

	public String getInvoice_code() {
		return invoice_code;
	}

	public void setInvoice_code(String invoice_code) {
		this.invoice_code = invoice_code;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public void setInvoice_no(String invoice_no) {
		this.invoice_no = invoice_no;
	}

	public String getInvoice_money() {
		return invoice_money;
	}

	public void setInvoice_money(String invoice_money) {
		this.invoice_money = invoice_money;
	}

	public String getInvoice_payer() {
		return invoice_payer;
	}

	public void setInvoice_payer(String invoice_payer) {
		this.invoice_payer = invoice_payer;
	}
}
