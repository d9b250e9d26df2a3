package com.solreto.invoicecheck.android.lottery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.solreto.invoicecheck.android.DonateActivity;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.ULottery;
import com.solreto.invoicecheck.service.MyLotteryService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 待开奖列表：点一张发票，把它的抽奖机会捐赠给公益机构
 */
public class AwaitLotteryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/** 捐赠成功后由 DonateActivity 写入的列表位置 */
	public static int position;
	private ListView list;
	private List<ULottery> lotteries;
	private List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setView(list);
		setTitleBar("待开奖", R.drawable.top_fh_selector, "", 0, "");
		list.setOnItemClickListener(this);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		if (isNetworkAvailable()) {
			pgd.show();
			new load().execute();
		} else {
			toast("网络不给力");
		}
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// lotteries is set only by a successful load, and pos indexes it in the same order as
		// rows.
		ULottery u = lotteries.get(pos);
		Intent intent = new Intent(this, DonateActivity.class);
		intent.putExtra("invoice_id", u.getI_id());
		intent.putExtra("invoice_code", u.getI_fpdm());
		intent.putExtra("invoice_number", u.getI_fphm());
		intent.putExtra("invoice_date", u.getCheckTime());
		// DonateActivity receives the tapped position. Removal below reads the static position
		// field instead.
		intent.putExtra("position", pos);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 捐赠成功：去掉已捐赠的那一行
		if (resultCode == 2) {
			// Removes the same index from both lists, so lotteries and rows stay aligned for later
			// clicks.
			lotteries.remove(position);
			rows.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载待开奖的发票
	 */
	class load extends AsyncTask<String, String, Page<ULottery>> {
		@Override
		protected Page<ULottery> doInBackground(String... params) {
			// The fourth argument is false here and true in LotteryMainActivity, which lists drawn
			// invoices.
			return MyLotteryService.getService().list_lottery(1, 0, false, false, null);
		}

		@Override
		protected void onPostExecute(Page<ULottery> result) {
			pgd.hide();
			if (result.isState()) {
				// The list is kept so clicks can map a row back to its invoice.
				lotteries = result.getList();
				for (ULottery u : lotteries) {
					// "捐赠" is the button text on every row.
					rows.add(LotteryMainActivity.row(u, "捐赠"));
				}
				adapter = LotteryMainActivity.adapter(AwaitLotteryActivity.this, rows);
				list.setAdapter(adapter);
			} else {
				toast(result.getInfo());
			}
		}
	}
}
