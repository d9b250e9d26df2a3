package com.solreto.invoicecheck.model;

/**
 * 用户中心信息
 */
public class ULemiInfo extends Result {

	private long allDonateCount;
	private long allInvocePoolCount;
	private long g_exp;
	private long g_love;
	private long g_query_count;
	private String lotteryDates;
	private long receiveUsedRecordAllCount;
	private long receiveUsedRecordCount;
	private String u_name;
	private long userTotalScore;
	private long witeDonateCount;
	private long witeInvocePoolCount;
	private int bolt;
	private int cup;
	private int medal;
	private int title;
	private int currentGrade;

	public long getAllDonateCount() {
		return allDonateCount;
	}

	public void setAllDonateCount(long allDonateCount) {
		this.allDonateCount = allDonateCount;
	}

	public long getAllInvocePoolCount() {
		return allInvocePoolCount;
	}

	public void setAllInvocePoolCount(long allInvocePoolCount) {
		this.allInvocePoolCount = allInvocePoolCount;
	}

	public void setG_exp(long g_exp) {
		this.g_exp = g_exp;
	}

	public long getG_love() {
		return g_love;
	}

	public void setG_love(long g_love) {
		this.g_love = g_love;
	}

	public long getG_query_count() {
		return g_query_count;
	}

	public void setG_query_count(long g_query_count) {
		this.g_query_count = g_query_count;
	}

	public void setLotteryDates(String lotteryDates) {
		this.lotteryDates = lotteryDates;
	}

	public long getReceiveUsedRecordAllCount() {
		return receiveUsedRecordAllCount;
	}

	public void setReceiveUsedRecordAllCount(long receiveUsedRecordAllCount) {
		this.receiveUsedRecordAllCount = receiveUsedRecordAllCount;
	}

	public long getReceiveUsedRecordCount() {
		return receiveUsedRecordCount;
	}

	public void setReceiveUsedRecordCount(long receiveUsedRecordCount) {
		this.receiveUsedRecordCount = receiveUsedRecordCount;
	}

	public String getU_name() {
		return u_name;
	}

	public void setU_name(String u_name) {
		this.u_name = u_name;
	}

	public long getUserTotalScore() {
		return userTotalScore;
	}

	public void setUserTotalScore(long userTotalScore) {
		this.userTotalScore = userTotalScore;
	}

	public long getWiteDonateCount() {
		return witeDonateCount;
	}

	public void setWiteDonateCount(long witeDonateCount) {
		this.witeDonateCount = witeDonateCount;
	}

	public long getWiteInvocePoolCount() {
		return witeInvocePoolCount;
	}

	public void setWiteInvocePoolCount(long witeInvocePoolCount) {
		this.witeInvocePoolCount = witeInvocePoolCount;
	}

	public int getBolt() {
		return bolt;
	}

	public void setBolt(int bolt) {
		this.bolt = bolt;
	}

	public int getCup() {
		return cup;
	}

	public void setCup(int cup) {
		this.cup = cup;
	}

	public int getMedal() {
		return medal;
	}

	public void setMedal(int medal) {
		this.medal = medal;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public void setCurrentGrade(int currentGrade) {
		this.currentGrade = currentGrade;
	}
}
