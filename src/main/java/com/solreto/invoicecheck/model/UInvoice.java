package com.solreto.invoicecheck.model;

import com.solreto.invoicecheck.hand.InterFace;

/**
 * 发票查验结果
 */
public class UInvoice extends Result {

	private String i_id;
	/** 发票代码 */
	private String i_fpdm;
	/** 发票号码 */
	private String i_fphm;
	/** 开票方名称 */
	private String i_kpfmc;
	/** 付款方名称 */
	private String i_fkfmc;
	/** 开具金额 */
	private String i_kjje;
	/** 开票日期 */
	private String i_kprq;
	/** 查验日期 */
	private String i_cyrq;
	/** 发票状态：1 正常，2 作废，3 冲红，4 空白作废 */
	private int i_fpzt;
	/** 首次查验：该发票未被他人有效查验过（false 时显示“已被他人有效查验”） */
	private boolean i_sccy;
	/** 本次为首次有效查验，可参与捐赠 */
	private boolean firstValidCheck;
	/** 扫描查验的警示 */
	private boolean is_warning;
	private String warning_info;
	/** 输入信息与查验出的信息一致（未返回时视为一致） */
	private boolean is_equation = true;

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

	public String getI_kpfmc() {
		return i_kpfmc;
	}

	public void setI_kpfmc(String i_kpfmc) {
		this.i_kpfmc = i_kpfmc;
	}

	public String getI_fkfmc() {
		return i_fkfmc;
	}

	public void setI_fkfmc(String i_fkfmc) {
		this.i_fkfmc = i_fkfmc;
	}

	public String getI_kjje() {
		return i_kjje;
	}

	public void setI_kjje(String i_kjje) {
		this.i_kjje = i_kjje;
	}

	public String getI_kprq() {
		return i_kprq;
	}

	public void setI_kprq(String i_kprq) {
		this.i_kprq = i_kprq;
	}

	public String getI_cyrq() {
		return i_cyrq;
	}

	public void setI_cyrq(String i_cyrq) {
		this.i_cyrq = i_cyrq;
	}

	public int getI_fpzt() {
		return i_fpzt;
	}

	public void setI_fpzt(int i_fpzt) {
		this.i_fpzt = i_fpzt;
	}


	public void setI_sccy(boolean i_sccy) {
		this.i_sccy = i_sccy;
	}

	public boolean isFirstValidCheck() {
		return firstValidCheck;
	}

	public void setFirstValidCheck(boolean firstValidCheck) {
		this.firstValidCheck = firstValidCheck;
	}

	public boolean isIs_warning() {
		return is_warning;
	}

	public void setIs_warning(boolean is_warning) {
		this.is_warning = is_warning;
	}

	public String getWarning_info() {
		return warning_info;
	}

	public void setWarning_info(String warning_info) {
		this.warning_info = warning_info;
	}

	public boolean isIs_equation() {
		return is_equation;
	}

	public void setIs_equation(boolean is_equation) {
		this.is_equation = is_equation;
	}

	/**
	 * 查验状态（InterFace.INVOICE_CHECK_STATE 的 ecode），由发票状态与是否首次查验得出
	 */
	public int get_state() {
		switch (i_fpzt) {
		case 1:
			return i_sccy ? InterFace.INVOICE_CHECK_STATE.NORMAL.ecode : InterFace.INVOICE_CHECK_STATE.NORMAL_YES.ecode;
		case 2:
			return InterFace.INVOICE_CHECK_STATE.ZFP.ecode;
		case 3:
			return InterFace.INVOICE_CHECK_STATE.CHP.ecode;
		case 4:
			return InterFace.INVOICE_CHECK_STATE.BLANK_INVALID.ecode;
		default:
			return InterFace.INVOICE_CHECK_STATE.INVALID.ecode;
		}
	}
}
