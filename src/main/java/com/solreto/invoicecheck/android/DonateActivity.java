/*
 * Lets the user donate a checked invoice to a charity organization. It shows the invoice details
 * from the intent extras and loads the organizations into a single-choice list. The title bar's
 * confirm button sends the invoice id and the selected organization id to UInvoiceService.donate.
 * On success, a dialog offers OK, which records the invoice's list position for
 * AwaitLotteryActivity and returns result code 2, or sharing.
 */
package com.solreto.invoicecheck.android;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.iteam.android.utils.StringUtil;
import com.solreto.invoicecheck.android.lottery.AwaitLotteryActivity;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UCommonwealOrg;
import com.solreto.invoicecheck.service.UCommonwealOrgService;
import com.solreto.invoicecheck.service.UInvoiceService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.DonateListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.List;

public class DonateActivity extends BaseActivity {
	private ListView donateList;
	private TextView invoice_code,invoice_number,invoice_date;
	private DonateListDataAdapter adapter;
	private ProgressDialogUtil pgd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_donate);
		setTitleBar("爱心捐赠", R.drawable.top_fh_selector, "", R.drawable.top_right_selector, "确定捐赠");
		
		donateList=(ListView)findViewById(R.id.list);
		donateList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		donateList.setItemChecked(2, true); 
		// One dialog with the donating message serves both the organization load and the donation.
		pgd= new ProgressDialogUtil(this,"正在捐赠......");
		
		invoice_code=(TextView)findViewById(R.id.invoice_code);
		invoice_number=(TextView)findViewById(R.id.invoice_number);
		invoice_date=(TextView)findViewById(R.id.invoice_date);
		invoice_code.setText("发票代码:"+getIntent().getStringExtra("invoice_code"));
		// The invoice id is kept as a tag on the code view, and the donate task reads it from
		// there.
		invoice_code.setTag(getIntent().getStringExtra("invoice_id"));
		invoice_number.setText("发票号码:"+getIntent().getStringExtra("invoice_number"));
		invoice_date.setText("查验日期:"+getIntent().getStringExtra("invoice_date"));
		
		if(isNetworkAvailable()){
			pgd.show();
			new load().execute();
		} else {
			toast("网络不给力");
		}
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if(btnID==0){
			finish();
		} else if(btnID==1){
			//获取被选中的项
			if(adapter != null && StringUtil.hasText(adapter.getSelectedDto())){
				pgd.show();
				new donate().execute(adapter.getSelectedDto());
			} else {
				// An empty list means there are no organizations; otherwise, nothing was selected.
				if(donateList.getCount()==0){
					toast("亲，暂时还没有福利机构加入，敬请期待!");
				} else {
					toast("请选择你要捐赠的福利机构");
				}
			}
		}
	}

	/**
	 * 显示捐赠成功对话框
	 */
	private void show()
	{
		AlertDialog dlg = new AlertDialog.Builder(DonateActivity.this).create();
		// Not cancelable, so the dialog closes only through OK; share leaves it open.
		dlg.setCancelable(false);
		dlg.show();
		Window window=dlg.getWindow();
		window.setContentView(R.layout.activity_donate_toast);
		Button ok =(Button) window.findViewById(R.id.donate_ok);
		Button share=(Button) window.findViewById(R.id.donate_share);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlg.cancel();
				//记录已捐赠发票在列表中的位置
				AwaitLotteryActivity.position=getIntent().getIntExtra("position", -1);
				// Result code 2 tells the caller that the donation succeeded.
				setResult(2);
				finish();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//分享
				CommunalView.share(DonateActivity.this, "(⊙o⊙)哇~发票查验神器，金税通网络发票查验，火眼金睛帮我瞬间辨别发票真假,还可以献出自己的一份爱心【http://www.download.example/app/download.htm】");
			}
		});
	}
	
	/**
	 * 加载全部的机构
	 */
	class load extends AsyncTask<String, String, List<UCommonwealOrg>> {
		@Override
		protected List<UCommonwealOrg> doInBackground(String... params) {
			UCommonwealOrgService service=UCommonwealOrgService.getService();
			return service.list();
		}
		@Override
		protected void onPostExecute(List<UCommonwealOrg> result) {
			pgd.hide();
			// A null list means the transfer failed, while an empty list still builds an adapter
			// whose count of 0 leads to the "no organizations" toast.
			if(result==null){
				toast("数据传输异常，请稍后再试！");
			} else {
				adapter=new DonateListDataAdapter(DonateActivity.this, result, donateList);
				donateList.setAdapter(adapter);
			}
		}
	}
	
	/**
	 * 捐赠发票
	 */
	class donate extends AsyncTask<String, String, Result> {

		@Override
		protected Result doInBackground(String... vuo_id) {
			UInvoiceService service=UInvoiceService.getService();
			// vuo_id[0] is the organization id taken from the adapter's selection.
			return service.donate(invoice_code.getTag().toString(),vuo_id[0]);
		}
		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			if(result.isState()){
				show();
			} else {
				toast(result.getInfo());
			}
		}
	}
}
