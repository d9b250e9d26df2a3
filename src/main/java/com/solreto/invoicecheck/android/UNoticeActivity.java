/*
 * Shows the platform notices 20 at a time, with pull to refresh at both ends. Each load sets page
 * on the UI thread, then starts a thread on runnable. That thread stores UNoticeService's result
 * in the shared listPage field and posts only its state to mHandler. mHandler reads listPage back
 * on the main thread, appends a ListItem per notice, builds the adapter once and advances page.
 * Loads start only while isNetworkAvailable() returns true.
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
import com.solreto.invoicecheck.model.UNotice;
import com.solreto.invoicecheck.service.UNoticeService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.ListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ListItem;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台公告
 */
@SuppressLint("HandlerLeak")
public class UNoticeActivity extends BaseListActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	//加载对话框
	private ProgressDialogUtil pgd;
	//多线程
	private Thread mThread;
	//构造适配器
	private ListDataAdapter adapter;
	//公告列表项集合
	List<ListItem> list = new ArrayList<ListItem>();
	
	/**
	 * Written by the worker thread before it posts, then read by mHandler, because the message
	 * carries only the state.
	 */
	private Page<UNotice> listPage;// 公告分页数据
	/**
	 * Set in onCreate and cleared once the adapter is built from the first non-empty page.
	 */
	private boolean needAdapter;
	//请求次页
	private int page;
	//总条数
	private int totalCount = 0;
	//下拉刷新控件
	PullToRefreshView mPullToRefreshView;
	//底部行
	private RelativeLayout layout;

	//进行消息循环处理。   
	@SuppressLint("HandlerLeak")
	//声明Handler对象。    
	private Handler mHandler = new Handler() {
		// Closes both refresh indicators whichever pull started the fetch.
		public void handleMessage(Message msg) {
			pgd.hide();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			//判断返回值是否大于零
			if (msg.what > 0) {
				//返回的结果赋值给一个类型。
				@SuppressWarnings("unchecked")
				List<UNotice> li = listPage.getList();
				if (page == 1) {
					//返回的是总条数
					totalCount = listPage.getRows();
					// The total comes from the first page only; for example 35 rows makes the
					// bottom row visible, while 20 or fewer keeps it hidden.
					if(totalCount > 20){
						//显示底部的列表。
						layout.setVisibility(View.VISIBLE);
					}
				}
				//判断获取的数据是否存在。
				if (li != null && li.size() > 0) {
					for (UNotice u : li) {
						//构造列表项
						ListItem item = new ListItem();
						// Each notice becomes a row with its id, its title on the left and its
						// creation time on the right; the centre text is hidden.
						item.setText_id(u.getN_id());
						item.setText_left(u.getN_title());
						item.setText_center("");
						item.setShowRight(true);
						item.setShowCenter(false);
						item.setText_right(u.getN_create_time());
						list.add(item);
					}
					if (needAdapter) {
						//初始化列表适配器
						adapter = new ListDataAdapter(list,
								UNoticeActivity.this);
						//设置列表内容
						setListAdapter(adapter);
						needAdapter = false;
					}
					// page advances only when rows arrived, so an empty result leaves the next
					// pull asking for the same page.
					page += 1;
				}
				//下拉刷新后列表已清空重填，通知数据重新绘制
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				// On failure the page's info text is shown and list is left as it was.
				toast(listPage.getInfo());
			}

		}
	};

	/**
	 * 加载公告列表
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			UNoticeService service = UNoticeService.getService();
			// page is read when the thread runs, so the value the caller set just before start is
			// the one fetched.
			listPage = service.list(page, 20,true);
			mHandler.obtainMessage(listPage.getState()).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_unotice);
		setTitleBar("平台公告", R.drawable.top_fh_selector,"", 0, "");
		needAdapter = true;
		page = 1;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pgd = new ProgressDialogUtil(this, "正在加载......");//加载进度框
		listPage = new Page<UNotice>();//初始化分页数据
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 底部行（PullToRefreshView 给底部视图设定的 id）
		layout = (RelativeLayout) mPullToRefreshView
				.findViewById(11);
		layout.setVisibility(View.GONE);
		// Without a network nothing is fetched, and the list stays empty until a pull.
		if(isNetworkAvailable()){
			pgd.show();
			mThread = new Thread(runnable);
			mThread.start();
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(isNetworkAvailable()){
			super.onListItemClick(l, v, position, id);
			Intent intent = new Intent(this,
					UNoticeInfoActivity.class);
			// The notice id is read from the row's list_id view and passed as nid, the extra
			// UNoticeInfoActivity reads.
			intent.putExtra("nid", ((TextView) v.findViewById(R.id.list_id)).getText().toString());
			startActivity(intent);
		}
		
		else{
			toast("网络不给力");
		}
	}
	
	/**
	 * 底部刷新
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	   if(isNetworkAvailable()){
		// With 20 of 35 notices loaded, page 2 is requested; once all are loaded the bottom row is
		// hidden and the footer pull ends here.
		if (list.size() < totalCount) {
			mThread = new Thread(runnable);
			mThread.start();
		} else {
			layout.setVisibility(View.GONE);
			mPullToRefreshView.onFooterRefreshComplete();
			toast("暂无新数据");
		}
	   }else{
		   // The footer pull is ended here because no fetch will reach mHandler to end it.
		   mPullToRefreshView.onFooterRefreshComplete();
		   toast("网络不给力");
		}
	}

	/**
	 * 顶部刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		if(isNetworkAvailable()){
		// Clearing list and resetting page before the thread starts makes the result refill the
		// list from the first page.
		page = 1;
		totalCount = 0;
		list.clear();
		mThread = new Thread(runnable);
		mThread.start();
		layout.setVisibility(View.INVISIBLE);
		}
		else{
			// The header pull is ended here because no fetch will run.
			mPullToRefreshView.onHeaderRefreshComplete();
			toast("网络不给力");
		}
	}
    /**
     * 监听按键事件
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}

}
