/*
 * Shows the user's feedback entries as a paged list, loading 20 per request, with pull-down
 * refresh and pull-up load-more. Each load runs UOpinionService.list on a new thread with the
 * shared page counter, stores the result in listPage and posts its state code to mHandler. On the
 * UI thread, mHandler turns the entries into ListItems, appends them to list, creates the adapter
 * on the first non-empty load and advances page. Header refresh resets page, totalCount and list
 * before loading. Footer refresh loads only while list holds fewer items than the row count
 * reported with page 1.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UOpinion;
import com.solreto.invoicecheck.service.UOpinionService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.ListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ListItem;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class UOpinionActivity extends BaseListActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	/**
	 * Created once, on the first load that returns entries; needAdapter guards this so later pages
	 * only notify it.
	 */
	private ListDataAdapter adapter;
	private Thread mThread;
	/**
	 * Backing list given to the adapter; the handler appends to it and header refresh clears it,
	 * both on the UI thread.
	 */
	List<ListItem> list = new ArrayList<ListItem>();
	/**
	 * Replaced by the worker thread before it posts its message, then read by mHandler.
	 */
	private Page<UOpinion> listPage;
	private boolean needAdapter;
	private ProgressDialogUtil pgd;
	/**
	 * 1-based page sent to the service; it only advances after a load returns at least one entry,
	 * so an empty result asks for the same page again.
	 */
	private int page;
	/**
	 * Row count taken from page 1 only; while it is 0, footer refresh reports no new data.
	 */
	private int totalCount = 0;
	private RelativeLayout layout;
	PullToRefreshView mPullToRefreshView;
	private int back_btn;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pgd.hide();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			// msg.what carries listPage's state code; a positive code means success.
			if (msg.what > 0) {
				List<UOpinion> li = listPage.getList();
				if (page == 1) {
					totalCount = listPage.getRows();
					// For example 45 rows spans more than one 20-item page, so the load-more
					// footer is shown; 20 or fewer keeps it hidden.
					if (totalCount > 20) {
						layout.setVisibility(View.VISIBLE);
					}
				}

				if (li != null && li.size() > 0) {
					for (UOpinion u : li) {
						ListItem item = new ListItem();
						item.setText_id(u.getO_id());
						item.setText_left(u.getO_content());
						item.setText_center("");
						item.setShowRight(true);
						item.setShowCenter(false);
						item.setText_right(u.getO_create_time());
						list.add(item);
					}
					if (needAdapter) {
						adapter = new ListDataAdapter(list, UOpinionActivity.this);
						setListAdapter(adapter);
						needAdapter = false;
					}
					// After page 1 yields entries, the next footer pull requests page 2.
					page = page + 1;
				}
				// 下拉刷新后列表已清空重填，也要通知 ListView
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else {
				toast("加载数据失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_uopinion);
		setTitleBar("意见反馈列表", R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector, "新增");
		needAdapter = true;
		page = 1;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pgd = new ProgressDialogUtil(UOpinionActivity.this, "正在加载......");
		listPage = new Page<UOpinion>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 上拉加载更多的底部布局
		layout = (RelativeLayout) mPullToRefreshView.findViewById(11);
		// Stays hidden until page 1 reports more than 20 rows.
		layout.setVisibility(View.GONE);
		// A value of 0, or no extra, sends back navigation to MainActivity plainly; any other
		// value adds main_check 3.
		back_btn = getIntent().getIntExtra("back", 0);
		// Without a network nothing loads and no message is shown.
		if (isNetworkAvailable()) {
			pgd.show();
			mThread = new Thread(runnable);
			mThread.start();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (isNetworkAvailable()) {
			super.onListItemClick(l, v, position, id);
			// Passes the text of the row's list_id view as the oid extra that UOpinionInfoActivity
			// reads.
			startActivity(new Intent(UOpinionActivity.this,UOpinionInfoActivity.class).putExtra("oid", ((TextView)v.findViewById(R.id.list_id)).getText().toString()));
		} else {
			toast("网络不给力");
		}

	}

	Runnable runnable = new Runnable() {
		public void run() {
			UOpinionService service = new UOpinionService();
			// Reads page when the thread runs, so the reset done in onHeaderRefresh before
			// starting the thread makes this request page 1.
			listPage = service.list(page, 20, true, getUUser().getU_id());
			mHandler.obtainMessage(listPage.getState().intValue())
					.sendToTarget();
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 上拉加载事件
		if (isNetworkAvailable()) {
			// With 45 rows and 40 loaded, page 3 is fetched; once all 45 are loaded the footer is
			// hidden.
			if (list.size() < totalCount) {
				mThread = new Thread(runnable);
				mThread.start();
			} else {
				layout.setVisibility(View.GONE);
				mPullToRefreshView.onFooterRefreshComplete();
				toast("暂无新数据");
			}
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
			toast("网络不给力");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 下拉刷新事件
		if (isNetworkAvailable()) {
			// The counters and list are reset before the thread starts, so the worker asks for
			// page 1 and the handler refills an empty list.
			page = 1;
			totalCount = 0;
			list.clear();
			mThread = new Thread(runnable);
			mThread.start();
			// INVISIBLE keeps the footer's space; the handler shows it again if page 1 reports
			// more than 20 rows.
			layout.setVisibility(View.INVISIBLE);
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			toast("网络不给力");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes this screen and starts MainActivity, adding main_check 3 when a non-zero
			// back extra was received.
			finish();
			
			if(back_btn==0){
				startActivity(new Intent(UOpinionActivity.this,MainActivity.class));
			}else{
				//进入主页面的意见反馈
				startActivity(new Intent(UOpinionActivity.this,MainActivity.class).putExtra("main_check", 3));
			}
			
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		// 0 behaves like the back key; 1 opens AddUopinionActivity with back set to 1 when a
		// network is available.
		if (btnID == 0) {
			finish();
			if(back_btn==0){
				startActivity(new Intent(UOpinionActivity.this,MainActivity.class));
			}else{
				//进入主页面的意见反馈
				startActivity(new Intent(UOpinionActivity.this,MainActivity.class).putExtra("main_check", 3));
			}
		} else if (btnID == 1) {
			// 添加意见
			if (isNetworkAvailable()) {
				Intent intent = new Intent(UOpinionActivity.this,AddUopinionActivity.class).putExtra("back", 1);
				startActivity(intent);
			} else {
				toast("网络不给力");
			}
		}
	}
}
