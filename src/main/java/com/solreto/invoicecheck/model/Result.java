package com.solreto.invoicecheck.model;

/**
 * 接口返回结果：state 为服务端状态码，success 为处理成功标志
 */
public class Result {

	/**
	 * state holds the server status code and defaults to 0. success is a separate flag.
	 */
	private Integer state = 0;
	private boolean success;
	private String info;
	private Object data;

	public Integer getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns the success flag, not the state code.
	 */
	public boolean isState() {
		return success;
	}

	/**
	 * This overload sets the success flag. setState(int) sets the code.
	 */
	public void setState(boolean success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 状态码对应的提示信息
	 */
	public static String toast(int state) {
		// Codes not listed, including positive ones other than 1, get the generic retry message.
		switch (state) {
		case 1:
			return "处理成功";
		case 0:
			return "处理失败";
		case -1:
			return "处理异常";
		case -4:
			return "用户登录过期";
		case -15:
			return "已过期";
		case -17:
			return "已使用";
		case -18:
			return "不存在";
		default:
			return "操作失败，请稍后再试！";
		}
	}
}
