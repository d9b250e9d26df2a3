/*
 * Wraps an AlertDialog as a loading dialog that cannot be cancelled by default and whose content
 * is the progress_dialog layout with a message. Call show() to display it or refresh its text,
 * hide() to cancel it, and distory() to dismiss it.
 */
package com.solreto.invoicecheck.ui.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.solreto.invoicecheck.android.R;

public class ProgressDialogUtil {
	
	private AlertDialog pgd;
	private String msg;
	
	/**
	 * Only takes effect on the next show(), which is where the text is written.
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setCanselable(boolean cancelable){
		pgd.setCancelable(cancelable);
	}

	public ProgressDialogUtil(Context context,String msg) {
		pgd = new AlertDialog.Builder(context).create();
		pgd.setCancelable(false);
		this.msg = msg;
	}
	
	public ProgressDialogUtil(Context context) {
		pgd = new AlertDialog.Builder(context).create();
		pgd.setCancelable(false);
	}
	
	/**
	 * The content view and text are set after show() and again on every call, so a dialog that is
	 * already open also picks up a new message.
	 */
	public void show(){
		if (pgd != null) {
			if(!pgd.isShowing())
				pgd.show();
			Window window = pgd.getWindow();
			window.setContentView(R.layout.progress_dialog);
			TextView tv=(TextView)window.findViewById(R.id.loadingmsg);
			tv.setText(msg);
		}
	}
	
	public void hide(){
		if (pgd.isShowing()) {
			pgd.cancel();
		}
	}
	
	public void distory(){
		if (pgd != null) {
			pgd.dismiss();
		}
	}
	
}
