/*
 * Manual invoice check form with fields for code, number, payer and amount. The fields can be
 * prefilled from an InvoiceInfo passed under "parameter". A text watcher keeps the amount field in
 * money format. startCheck validates the fields in order, copies them into info and opens
 * InvoiceInfoShowActivity with the CHECK type. Both the back key and the title bar back button
 * return to MainActivity, and the underlined care text opens a help page.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.InvoiceInfo;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.utils.CommonStatic;

@SuppressLint("HandlerLeak")
public class CheckActivity extends BaseActivity{
	private EditText invoice_code, invoice_no, invoice_payer,invoice_money;
	/**
	 * Holds the values sent to the result screen; it is replaced by the object from the intent
	 * when one is supplied.
	 */
	InvoiceInfo info;
	private TextView invoice_care;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_check);
		setTitle("输入查验");
		setTitleBar(R.drawable.top_fh_selector, "", 0,"");
		init();
	}
	
	private void init(){
		invoice_code = (EditText)findViewById(R.id.invoice_code);
		invoice_no = (EditText)findViewById(R.id.invoice_no);
		invoice_payer = (EditText)findViewById(R.id.payer);
		invoice_money = (EditText)findViewById(R.id.money);
		invoice_care =(TextView) findViewById(R.id.check_care);
		invoice_care.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		invoice_care.setOnClickListener(care_click);
		info = new InvoiceInfo();
		// Any exception here, such as an intent with no extras, is ignored and the form keeps
		// whatever was set so far.
		try{
			info=(InvoiceInfo) getIntent().getExtras().getSerializable("parameter");
			invoice_code.setText(info.getInvoice_code());
			invoice_no.setText(info.getInvoice_no());
			invoice_payer.setText(info.getInvoice_payer());
			invoice_money.setText(info.getInvoice_money());
		}catch (Exception e){
		}
		//限制金额最多两位小数，整数部分长度受限
		invoice_money.addTextChangedListener(new TextWatcher() {
			// Calling setText inside afterTextChanged fires the watcher again; this flag makes the
			// nested call do nothing.
			private boolean isChanged = false;

			public void onTextChanged(CharSequence s, int start,
			int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				if (!isChanged) {
					String str = s.toString();
					StringBuffer cuttedStr = new StringBuffer(str);
					isChanged = true;

					//只输入了小数点或“00”时，删除第一个字符
					if (str.equals(".") || str.equals("00")) {
						cuttedStr.delete(0, 1);
					}

					//前面是0后面有东西的，删除第一个0
					else if (str.length() >= 2 && str.indexOf(".") == -1
							&& str.substring(0, 1).equals("0")) {
						cuttedStr.delete(0, 1);
					}

					//输入框里有“.”
					if (str.indexOf(".") != -1 && str.length() > 4) {
						if (str.substring(str.indexOf(".") + 1).length() > 2) {
							cuttedStr.setLength(0);
							cuttedStr.append(str.substring(0, str.indexOf(".") + 3));
						}
					} else {
						// Text without a dot is capped at 9 characters, so "1234567890" becomes
						// "123456789".
						if (str.length() > 9) {
							cuttedStr.setLength(0);
							cuttedStr.append(str.substring(0, 9));
						}
					}

					invoice_money.setText(cuttedStr.toString());
					// Moves the cursor to the end, because setText would otherwise reset it.
					invoice_money.setSelection(invoice_money.length());
					isChanged = false;
				 }
				}
		});
	}
	
	public void startCheck(View v)
	{
		// The first failing check shows its toast and focuses its field. The code must be exactly
		// 12 characters and the number exactly 8, while payer and amount only need to be
		// non-empty.
		if(!StringUtil.hasText(invoice_code.getText().toString())){
			toast("请输入发票代码");
			invoice_code.requestFocus();
		} else if(invoice_code.getText().toString().length()!=12){
			toast("请输入正确位数的发票代码");
			invoice_code.requestFocus();
		} else if(!StringUtil.hasText(invoice_no.getText().toString())){
			toast("请输入发票号码");
			invoice_no.requestFocus();
		} else if(invoice_no.getText().toString().length()!=8){
			toast("请输入正确位数的发票号码");
			invoice_no.requestFocus();
		} else if(!StringUtil.hasText(invoice_payer.getText().toString())){
			toast("请输入付款方名称");
			invoice_payer.requestFocus();
		} else if(!StringUtil.hasText(invoice_money.getText().toString())){
			toast("请输入开票金额");
			invoice_money.requestFocus();
		} else {
			info.setInvoice_code(invoice_code.getText().toString());
			info.setInvoice_no(invoice_no.getText().toString());
			info.setInvoice_payer(invoice_payer.getText().toString());
			info.setInvoice_money(invoice_money.getText().toString());
			Bundle bundle=new Bundle();
			bundle.putString("TYPE", InterFace.INVOICE_QUERY_TYPE.CHECK.ecode);
			bundle.putSerializable("parameter", info);
			startActivity(new Intent(this,InvoiceInfoShowActivity.class).putExtras(bundle));
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(int handle) {
		if(handle==0){
			finish();
			// Finishing and starting MainActivity makes back go to the main screen instead of the
			// previous one.
			startActivity(new Intent(this,MainActivity.class));
		}
	}
	
	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			startActivity(new Intent(this,MainActivity.class));
			handled = true;
		} else {
			handled = false;
		}
		// Back returns true. Other keys return false without calling super, so they get no default
		// handling here.
		return handled;
	}
	
	/**
	 * 查验注意事项点击事件
	 */
	View.OnClickListener care_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CheckActivity.this,
					MoreOperateActivity.class);
			// The help page URL is built on the CommonStatic.url base.
			intent.putExtra(
					"url",
					CommonStatic.url + "res/apk/html/"
							+ "input_check_precautions.html");
			startActivity(intent);
		}
	};
}
