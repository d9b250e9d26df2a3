package com.solreto.invoicecheck.view;

/**
 * A {@link ViewFlow} indicator should implement this interface
 *
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
	
	/**
	 * Set the current ViewFlow. This method is called by the ViewFlow when the
	 * Indicator is attached to the ViewFlow.
	 * 
	 * @param view
	 */
	void setViewFlow(ViewFlow view);
	

	/**
	 * 监听显示页卡被切换时调用
	 * @param l
	 * @param t
	 * @param oldl
	 * @param oldt
	 */
	void onScrolled(int l, int t, int oldl, int oldt);
}
