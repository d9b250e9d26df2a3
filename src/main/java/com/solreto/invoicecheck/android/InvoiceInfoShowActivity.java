/*
 * Shows the result of one invoice lookup. init reads the TYPE extra and picks the query input: a
 * scanned string (CODE), a stored id (IID), or an InvoiceInfo object from manual entry (CHECK). It
 * then runs the query task off the main thread while a progress dialog shows. onPostExecute fills
 * the views and sets the state image and hint text in several passes, where later passes override
 * earlier ones. The fields uinvoice, query_type and bundle are shared by the task, the title-bar
 * handler, the back key and the donate click, and those read uinvoice only after the task has set
 * it.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.InvoiceInfo;
import com.solreto.invoicecheck.model.UInvoice;
import com.solreto.invoicecheck.service.UInvoiceService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

public class InvoiceInfoShowActivity extends BaseActivity implements View.OnClickListener{
	private TextView fpdm;
	private TextView fphm;
	private TextView money;
	private TextView fkfmc;
	private TextView kpf;
	private TextView kpsj;
	private TextView check_time;
	private ImageView stateimage;
	private TextView error_text;
	private RelativeLayout invoice;
	private LinearLayout invoice_show;
	private TextView demo_text;
	private ProgressDialogUtil pgd;
	private String parameter;
	private Animation animation;
	private InvoiceInfo invoice_info;
	private UInvoice uinvoice;
	private InterFace.INVOICE_QUERY_TYPE query_type;
	private Bundle bundle;


	/**
	 * setView and setTitle come from BaseActivity; init must run after setView so that
	 * findViewById can find the layout's views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_invoice);
		setTitle("发票信息");
		init();
	}
	
	private void init(){
		invoice_show=(LinearLayout) findViewById(R.id.invoice_info);
		fpdm=(TextView) findViewById(R.id.fpdm_text);
		fphm=(TextView) findViewById(R.id.fphm_text);
		money=(TextView) findViewById(R.id.money_text);
		fkfmc=(TextView) findViewById(R.id.fkfmc_text);
		kpf=(TextView) findViewById(R.id.kpf_text);
		kpsj=(TextView) findViewById(R.id.kpsj_text);
		stateimage=(ImageView) findViewById(R.id.invoice_image_state);
		error_text=(TextView) findViewById(R.id.error_text);
		invoice=(RelativeLayout) findViewById(R.id.invoice);
		check_time=(TextView) findViewById(R.id.check_time);
		demo_text=(TextView) findViewById(R.id.demo_text);
		pgd=new ProgressDialogUtil(this, "正在查询,请稍后........");
		animation= AnimationUtils.loadAnimation(this, R.anim.invoice); //动画设置
		bundle=getIntent().getExtras();
		// TYPE must hold the exact name of an INVOICE_QUERY_TYPE constant, such as "CODE", or
		// valueOf throws.
		query_type=InterFace.INVOICE_QUERY_TYPE.valueOf(bundle.getString("TYPE"));
		findViewById(R.id.donate_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		switch (query_type) {
		case CODE:
			setTitleBar(R.drawable.top_fh_selector, "", R.drawable.top_right_selector, getResources().getString(R.string.scanning)); 
			parameter=bundle.getString("parameter");
			// A scanned string shorter than 10 characters shows the rescan message and returns
			// before any query starts, so uinvoice stays null and no dialog is shown.
			if(parameter.length()<10){
				invoice_show.setVisibility(View.INVISIBLE);
				invoice.setVisibility(View.VISIBLE);
				invoice.startAnimation(animation);
				error_text.setVisibility(View.VISIBLE);
				error_text.setText("亲，查验君刚刚没看清，请再扫一次。");
				return;
			}
			break;
		case IID:
			// A history lookup hides the hint text and both bottom bars and shows no right-hand
			// title button.
			demo_text.setVisibility(View.GONE);
			findViewById(R.id.invoice_bottom).setVisibility(View.INVISIBLE);
			findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
			setTitleBar(R.drawable.top_fh_selector, "", 0, "");
			parameter=bundle.getString("parameter");
			break;
		case CHECK:
			setTitleBar(R.drawable.top_fh_selector, "", R.drawable.top_right_selector, getResources().getString(R.string.checking)); 
			// In CHECK mode the parameter extra is a serialized InvoiceInfo, not a string; its
			// fields become the arguments of inputQuery.
			invoice_info=(InvoiceInfo)bundle.get("parameter");
			break;
		default:
			break;
		}
		// The progress dialog is shown only when a query actually starts; onPostExecute hides it.
		if(isNetworkAvailable()){
			pgd.show();
			new query().execute();
		}else{
			toast("网络不给力");
		}
	}
	
	private class query extends AsyncTask<Object, String, UInvoice>{

		@Override
		protected UInvoice doInBackground(Object... params) {
			UInvoiceService service=UInvoiceService.getService();
			switch (query_type) {
			case CODE:
				uinvoice=service.query(parameter);
				break;
			case IID:
				uinvoice=service.historyQuery(parameter);
				break;
			case CHECK:
				uinvoice=service.inputQuery("MACHINE",invoice_info.getInvoice_code(),invoice_info.getInvoice_no(),invoice_info.getInvoice_money(),invoice_info.getInvoice_payer());
				break;
			default:
				break;
			}
			return uinvoice;
		}

		@Override
		protected void onPostExecute(UInvoice result) {
			pgd.hide();
				invoice.setVisibility(View.VISIBLE);
				invoice.startAnimation(animation);
				// An I_fpzt above 0 means the service found the invoice, so its details are shown;
				// zero or less shows the service's info text in place of the details.
				if(uinvoice.getI_fpzt()>0){
					fpdm.setText(uinvoice.getI_fpdm());
					fphm.setText(uinvoice.getI_fphm());
					money.setText(uinvoice.getI_kjje());
					fkfmc.setText(uinvoice.getI_fkfmc());
					kpf.setText(uinvoice.getI_kpfmc());
					kpsj.setText(uinvoice.getI_kprq());
					check_time.setText(uinvoice.getI_cyrq());
					// One colour, chosen from the numeric state, is applied to every detail field,
					// while the image is chosen from the state name.
					int color=getResources().getColor(InterFace.INVOICE_CHECK_STATE.valueColorOf(uinvoice.getI_fpzt()));
					stateimage.setBackgroundResource(InterFace.INVOICE_CHECK_STATE.valueImageOf(uinvoice.get_state()));
					fpdm.setTextColor(color);
					fphm.setTextColor(color);
					money.setTextColor(color);
					fkfmc.setTextColor(color);
					kpf.setTextColor(color);
					kpsj.setTextColor(color);
					check_time.setTextColor(color);
					// This is the first hint pass: NORMAL asks the user to compare the result with
					// the paper invoice, and any other state says the invoice was already validly
					// checked by someone else.
					if(InterFace.INVOICE_CHECK_STATE.valueOf(uinvoice.get_state()).ecode==InterFace.INVOICE_CHECK_STATE.NORMAL.ecode){
						demo_text.setText("请核对查验出的发票信息与票面信息是否一致");	
					}else{
						demo_text.setText("该发票已被他人有效查验,无法再次参与抽奖。");	
					}
					
					// A mismatch between the entered and found data overrides both the image and
					// the hint from the state pass.
					if(!uinvoice.isIs_equation()){
						stateimage.setBackgroundResource(R.drawable.invoice_discrepancy);
						demo_text.setText("请核对查验出的发票信息与票面信息是否一致");
					}
					// Warnings apply only to scanned queries, and they override the mismatch pass
					// because they run after it.
					if(query_type==InterFace.INVOICE_QUERY_TYPE.CODE){
						if(uinvoice.isIs_warning()){
							demo_text.setText(uinvoice.getWarning_info());	
							stateimage.setBackgroundResource(R.drawable.invoice_normal_warn);
						}
					}
					
					if(query_type==InterFace.INVOICE_QUERY_TYPE.CHECK){
						// For manual entry, a NORMAL_YES state swaps in its own image, and the
						// hint is always replaced by the fixed list of rules; the check time and
						// its divider are hidden.
						if(InterFace.INVOICE_CHECK_STATE.valueOf(uinvoice.get_state()).ecode==InterFace.INVOICE_CHECK_STATE.NORMAL_YES.ecode){
							stateimage.setBackgroundResource(R.drawable.invoice_normal_no_2);
						}
						demo_text.setText("1、输入查验不纳入发票查验抽奖系统。"+"\n"+
					                      "2、只有带二维码的发票扫描查验才纳入发票查验抽奖系统。"+"\n"+
				                          "3、本次活动最终解释权归重庆市地方税务局所有。"+"\n"+
			                              "4、如有疑问请拨打纳税服务热线023-12366咨询!");
						check_time.setVisibility(View.GONE);
						TextView check_time_line=(TextView) findViewById(R.id.check_time_line);
						check_time_line.setVisibility(View.GONE);
					}
					
					// The donate button appears only for the first valid check of this invoice by
					// a logged-in user.
					if(uinvoice.isFirstValidCheck() && islogin()){
						findViewById(R.id.donate_btn).setVisibility(View.VISIBLE);
						findViewById(R.id.donate_view).setVisibility(View.VISIBLE);
						((Button)findViewById(R.id.donate_btn)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.donate_ok, 0, 0, 0);
					}
					
				}else{
					// This branch also hides the whole bottom bar, so neither share nor donate is
					// reachable after a failed lookup.
					findViewById(R.id.bottom).setVisibility(View.GONE);
					invoice_show.setVisibility(View.INVISIBLE);
					error_text.setVisibility(View.VISIBLE);
					error_text.setText(uinvoice.getInfo());
				}
		}
	}
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// 0: left back button
		if(btnID==0){
			finish();
			switch (query_type) {
			case CODE:
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				break;
			case CHECK:
				// A manual check that found a matching invoice returns to an empty CheckActivity.
				// Otherwise the original extras, including the entered InvoiceInfo, are passed
				// back with the new screen.
				if(uinvoice!=null && uinvoice.getI_fpzt()>0 && uinvoice.isIs_equation()){
					startActivity(new Intent(getApplicationContext(), CheckActivity.class));
				}else{
				    startActivity(new Intent(getApplicationContext(), CheckActivity.class).putExtras(bundle));	
				}
				break;
			default:
				break;
			}
		}
		// 1: right action button
		if(btnID==1){
			finish();
			switch (query_type) {
			case CODE:
				finish();
				// The right button on a scan result opens the scanner again.
				startActivity(new Intent(getApplicationContext(), CaptureActivity.class));
				break;
			case CHECK:
				if(uinvoice!=null && uinvoice.getI_fpzt()>0 && uinvoice.isIs_equation()){
					startActivity(new Intent(getApplicationContext(), CheckActivity.class));
				}else{
				    startActivity(new Intent(getApplicationContext(), CheckActivity.class).putExtras(bundle));	
				}
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Back follows the same routing as the title-bar back button before the default handling runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			switch (query_type) {
	        case CODE:
		         startActivity(new Intent(getApplicationContext(), MainActivity.class));
		         break;
	        case CHECK:
	        	if(uinvoice!=null && uinvoice.getI_fpzt()>0 && uinvoice.isIs_equation()){
					startActivity(new Intent(getApplicationContext(), CheckActivity.class));
				}else{
				    startActivity(new Intent(getApplicationContext(), CheckActivity.class).putExtras(bundle));	
				}
	        	break;
	        default:
		        break;
			}
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// DonateActivity was started with request code 1. A result code of 2 from it hides the
		// donate button and its view, so the same invoice cannot be donated twice from this
		// screen.
		if (resultCode == 2) {
			findViewById(R.id.donate_btn).setVisibility(View.INVISIBLE);
			findViewById(R.id.donate_view).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.donate_btn:
			// The donate screen receives the invoice id, code, number and check date from the
			// loaded result.
			Intent intnet = new Intent(this, DonateActivity.class);
			intnet.putExtra("invoice_id", uinvoice.getI_id());
			intnet.putExtra("invoice_code", uinvoice.getI_fpdm());
			intnet.putExtra("invoice_number", uinvoice.getI_fphm());
			intnet.putExtra("invoice_date", uinvoice.getI_cyrq());
			startActivityForResult(intnet, 1);
			break;
		case R.id.share_btn:
			CommunalView.share(this,
					"(⊙o⊙)哇~发票查验神器，金税通网络发票查验，火眼金睛帮我瞬间辨别发票真假~~猛戳得神器：【http://www.invoice-app.example/app/download.htm】");
			break;
		default:
			break;
		}
	}
}
