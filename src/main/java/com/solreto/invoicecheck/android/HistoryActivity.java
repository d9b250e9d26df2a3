/*
 * Shows a paged list of the current user's score history, 20 rows per request, with pull-down to
 * reload and pull-up to load more. Each request runs the shared runnable on a new thread stored in
 * mThread. That thread fetches the page numbered by page and posts it to mHandler, which appends
 * the rows to list, sets the adapter once and advances page. A pull-down resets page, totalCount
 * and list before fetching, so a reply from any earlier thread no longer matches mThread and is
 * dropped.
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
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UScoreHis;
import com.solreto.invoicecheck.service.UScoreHisService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.ListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ListItem;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HistoryActivity extends BaseListActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	private ListDataAdapter adapter;
	PullToRefreshView mPullToRefreshView;
	private ProgressDialogUtil pgd;
	List<ListItem> list = new ArrayList<ListItem>();
	private Thread mThread;
	/**
	 * Number of the next page to request, starting at 1; it advances only after a page that
	 * returned rows.
	 */
	private int page;
	/**
	 * True until the first non-empty page creates the adapter; later pages only add to list and
	 * notify it.
	 */
	private boolean needAdapter;
	/**
	 * Server row total, read from the first page only; onFooterRefresh compares list.size()
	 * against it to decide whether more pages exist.
	 */
	private int totalCount = 0;
	private Page<UScoreHis> listPage;
	private TextView txt_head;
	private RelativeLayout layout;
	/**
	 * Runs on the main thread. Both refresh indicators and the progress dialog are cleared first,
	 * so a failed load does not leave a spinner running.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			// A fetch that a later one (a pull-down) replaced is dropped.
			if (msg.arg1 != (int) mThread.getId()) {
				return;
			}
			listPage = (Page<UScoreHis>) msg.obj;
			pgd.hide();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			// msg.what carries the page's state from the service; zero or less is treated as a
			// failed load.
			if(msg.what > 0){
				List<UScoreHis> li = listPage.getList();
				// Only the first page sets the total and the header score. The footer layout is
				// shown only when the total exceeds one page of 20 rows: 45 rows shows it, 20 rows
				// does not.
				if(page==1){
					totalCount = listPage.getRows();
					if(totalCount>20){
						layout.setVisibility(View.VISIBLE);
					}
					txt_head.setText(listPage.getScore()+"");
				}
				if(li!=null&&li.size()>0){
					for (UScoreHis u : li) {
						ListItem item = new ListItem();
						item.setText_id(u.getS_id());//发票ID
						item.setText_left(u.getI_fphm());//发票号
						item.setText_center(u.getS_create_time());
						item.setShowRight(true);
						item.setText_right(u.getString());
						list.add(item);
					}
					if (needAdapter) {
						adapter = new ListDataAdapter(list, HistoryActivity.this);
						setListAdapter(adapter);
						needAdapter = false;
					}
					// With 45 rows in total, pages 1, 2 and 3 bring list to 20, 40 and 45, after
					// which onFooterRefresh stops requesting.
					page++;
				}
				// 下拉刷新后列表已清空重填，也要通知 ListView
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}else{
				toast("加载数据失败，请稍后再试！");
			}
		};
	};
	/**
	 * Runs off the main thread and posts its result back through mHandler, with the id of the
	 * thread that fetched it.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			UScoreHisService service = new UScoreHisService();
			// page is read when the thread runs, so it must be set before the thread starts; 20
			// matches the page size checked in mHandler.
			Page<UScoreHis> li = service.list(getUUser().getU_id(),page,20,true);
			mHandler.obtainMessage(li.getState(), (int) Thread.currentThread().getId(), 0, li).sendToTarget();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_history);
		setTitleBar("历史查询", 0, "", 
				R.drawable.top_right_selector, isUserName());
		needAdapter = true;
		page = 1;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		txt_head= (TextView) findViewById(R.id.txt_head);
		pgd = new ProgressDialogUtil(this,"正在加载......");
		listPage = new Page<UScoreHis>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// footer progress layout of the pull-to-refresh view
		layout = (RelativeLayout) mPullToRefreshView.findViewById(11);
		layout.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(isNetworkAvailable()){
			// Loads only when nothing is held yet, so coming back from the detail screen keeps the
			// current list instead of fetching again.
			if (list.size() == 0) {
				pgd.show();
				mThread = new Thread(runnable);
				mThread.start();
			}
		}else{
			toast("网络不给力");
		}
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(isNetworkAvailable()){
			Bundle bundle = new Bundle();
			bundle.putString("TYPE", InterFace.INVOICE_QUERY_TYPE.IID.ecode);
			// The invoice id to show comes from the row's list_id text view and is passed as
			// "parameter" along with the IID query type.
			bundle.putString("parameter", (((TextView)v.findViewById(R.id.list_id)).getText().toString()));
			startActivity(new Intent(this,InvoiceInfoShowActivity.class).putExtras(bundle));
		}else{
			toast("网络不给力");
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if(isNetworkAvailable()){
			// Fetches the next page only while fewer rows than the server total are held. Once the
			// total is reached it stops and reports no new data.
			if(list.size()<totalCount){
				mThread = new Thread(runnable);
				mThread.start();
			}else{
				layout.setVisibility(View.GONE);
				mPullToRefreshView.onFooterRefreshComplete();
				toast("暂无新数据");
			}
		}else{
			toast("网络不给力");
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(isNetworkAvailable()){
			// Resetting page and totalCount before the thread starts makes the runnable fetch page
			// 1 and makes mHandler treat the reply as a first page.
			page=1;
			totalCount=0;
			list.clear();
			mThread = new Thread(runnable);
			mThread.start();
			layout.setVisibility(View.INVISIBLE);
		}else{
			toast("网络不给力");
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 1) {
			logoutToast();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			logoutSystemToast();
		}
		// The back key still goes on to the default handling after logoutSystemToast.
		return super.onKeyDown(keyCode, event);
	}
}
