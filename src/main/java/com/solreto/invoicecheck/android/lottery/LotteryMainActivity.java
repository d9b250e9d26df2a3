package com.solreto.invoicecheck.android.lottery;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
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
 * 我的抽奖（LemiActivity 打开）：已开奖发票及所中奖项；“待开奖”打开待开奖列表
 */
public class LotteryMainActivity extends BaseActivity {
	private ListView list;
	private RadioButton winAfficheTab;
	private ProgressDialogUtil pgd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.lottery_main);
		setTitleBar("我的抽奖", R.drawable.top_fh_selector, "", 0, "");
		list = (ListView) findViewById(android.R.id.list);
		winAfficheTab = (RadioButton) findViewById(R.id.winAfficheTab);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		// This tab opens the pending list in a new screen instead of switching this one.
		findViewById(R.id.buyHomeTab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LotteryMainActivity.this, AwaitLotteryActivity.class));
			}
		});
		if (isNetworkAvailable()) {
			pgd.show();
			new load().execute();
		} else {
			toast("网络不给力");
		}
	}

	@Override
	protected void onResume() {
		// Re-checks the drawn tab on every resume, including after returning from the pending
		// screen.
		super.onResume();
		// 本页显示开奖结果
		winAfficheTab.setChecked(true);
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}

	/**
	 * 一行发票：号码、查验时间，operation 为按钮上的字
	 */
	static Map<String, String> row(ULottery u, String operation) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("level", "发票号码:" + u.getI_fphm() + "\n查验时间:" + u.getCheckTime());
		m.put("operation", operation);
		return m;
	}

	/**
	 * The rows list is passed by reference, so callers can edit it and call notifyDataSetChanged.
	 */
	static SimpleAdapter adapter(BaseActivity activity, List<Map<String, String>> rows) {
		return new SimpleAdapter(activity, rows, R.layout.lottery_list_iteam, new String[] { "level", "operation" },
				new int[] { R.id.lottery_level, R.id.operation });
	}

	/**
	 * 加载已开奖的发票
	 */
	class load extends AsyncTask<String, String, Page<ULottery>> {
		@Override
		protected Page<ULottery> doInBackground(String... params) {
			// true asks for drawn invoices. Each row's button shows that invoice's prize.
			return MyLotteryService.getService().list_lottery(1, 0, false, true, null);
		}

		@Override
		protected void onPostExecute(Page<ULottery> result) {
			pgd.hide();
			if (result.isState()) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (ULottery u : result.getList()) {
					rows.add(row(u, u.getPrize()));
				}
				list.setAdapter(adapter(LotteryMainActivity.this, rows));
				// The empty view is attached only after a successful load.
				list.setEmptyView(findViewById(android.R.id.empty));
			} else {
				toast(result.getInfo());
			}
		}
	}
}
