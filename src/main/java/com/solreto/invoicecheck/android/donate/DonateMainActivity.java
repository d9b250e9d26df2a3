package com.solreto.invoicecheck.android.donate;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;

import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.ULottery;
import com.solreto.invoicecheck.service.MyLotteryService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的捐赠（LemiActivity 打开）：本期（待开奖）与往期（已开奖）捐出的发票
 */
public class DonateMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private ListView list;
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.lottery_main);
		setTitleBar("我的捐赠", R.drawable.top_fh_selector, "", 0, "");
		list = (ListView) findViewById(android.R.id.list);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		((RadioButton) findViewById(R.id.buyHomeTab)).setText("本期捐赠");
		((RadioButton) findViewById(R.id.winAfficheTab)).setText("往期捐赠");
		((RadioGroup) findViewById(R.id.rg_main_btns)).setOnCheckedChangeListener(this);
		// Opens on the current-period tab, matching the layout's default selection.
		load(false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the past-donations tab passes true. Any other checked id loads the current period.
		load(checkedId == R.id.winAfficheTab);
	}

	private void load(boolean isRunLottery) {
		// Without a network the list keeps whatever it last showed.
		if (isNetworkAvailable()) {
			pgd.show();
			new load().execute(isRunLottery);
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

	/**
	 * 加载捐赠的发票
	 */
	class load extends AsyncTask<Boolean, String, Page<ULottery>> {
		@Override
		protected Page<ULottery> doInBackground(Boolean... params) {
			// params[0] is the flag passed to execute, telling current-period donations from past
			// ones.
			return MyLotteryService.getService().list_donate(1, 0, false, params[0], null);
		}

		@Override
		protected void onPostExecute(Page<ULottery> result) {
			// The progress dialog is hidden before the state check, so failures don't leave it
			// showing.
			pgd.hide();
			if (result.isState()) {
				// Each load builds a new list and adapter, replacing the previous tab's rows
				// entirely.
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (ULottery u : result.getList()) {
					Map<String, String> m = new HashMap<String, String>();
					// The "text" key must match the from-array of the adapter below.
					m.put("text", "发票号码:" + u.getI_fphm() + "\n捐赠给:" + u.getC_name());
					rows.add(m);
				}
				list.setAdapter(new SimpleAdapter(DonateMainActivity.this, rows, R.layout.donate_list_iteam,
						new String[] { "text" }, new int[] { android.R.id.text1 }));
			} else {
				toast(result.getInfo());
			}
		}
	}
}
