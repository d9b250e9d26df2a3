/*
 * Shows the user's score records for a chosen period, loaded 20 at a time from MyScoreService,
 * along with the total score. Each fetch runs runnable on a new thread and tags the result with
 * that thread's id. mHandler on the main thread then turns the rows into ScoreListItem entries and
 * appends them to list. The first page of each load sets totalCount and the total shown. A period
 * picked in MyScoreDialogActivity comes back through onActivityResult, which resets paging, the
 * list and the adapter flag before fetching again.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.android.dialog.MyScoreDialogActivity;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UMyScore;
import com.solreto.invoicecheck.service.MyScoreService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.MyScoreListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;
import com.solreto.invoicecheck.ui.utils.ScoreListItem;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class MyScoreActivity extends BaseListActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ProgressDialogUtil pgd;
	private  int page;
	
	private MyScoreListDataAdapter myAdapter;
	private List<ScoreListItem> list = new ArrayList<ScoreListItem>();
	private int totalCount=0;
	PullToRefreshView mPullToRefreshView;
	private RelativeLayout layout;
	private Thread mThread;
	private Page<UMyScore> listPage;

	private boolean needAdapter;
	/**
	 * Holds this activity for the adapter and the picker Intent. It is set in init, so it is null
	 * before onCreate.
	 */
	private Context context;
	private TextView total_score;
	/**
	 * Sent to the service as the period. It starts as "today" and is changed only by
	 * onActivityResult.
	 */
	private String dateType;
	private TextView myscore_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.my_activity_score);
		setTitle("积分明细");
		setTitleBar(R.drawable.top_fh_selector, "", 0, "");
		init();
		if (isNetworkAvailable()) {
			pgd.show();
			mThread = new Thread(runnable);
	        mThread.start();
		} else {
			toast("网络不给力");
		}
	}

	private void init() {
		context = this;
		needAdapter=true;
		page=1;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.lottery_pull_refresh_view);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		listPage=new Page<UMyScore>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// footer layout id inside PullToRefreshView
		layout = (RelativeLayout) mPullToRefreshView.findViewById(11);
		layout.setVisibility(RelativeLayout.GONE);
		total_score=(TextView) findViewById(R.id.total_score);
		// Matches the "今日" hint set just below, so the first load and the label agree.
		dateType="today";
		myscore_hint=(TextView)findViewById(R.id.myscore_hint);
		myscore_hint.setText("今日");
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// More pages are fetched only while the loaded row count is below the server total. Once
		// the total is reached, the pull is completed here because no request is sent.
		if(list.size()<totalCount){
			mThread = new Thread(runnable);
	        mThread.start();
		}else{
			layout.setVisibility(RelativeLayout.GONE);
			mPullToRefreshView.onFooterRefreshComplete();
			toast("暂无新数据");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page=1;
		totalCount=0;
		list.clear();
		mThread = new Thread(runnable);
        mThread.start();
        layout.setVisibility(RelativeLayout.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A fetch that a later one (a pull, a period change) replaced is dropped.
			if (msg.arg1 != (int) mThread.getId()) {
				return;
			}
			// Only the newest fetch gets past the id check, so a slow reply for an old period
			// cannot be appended to the new list.
			listPage = (Page<UMyScore>) msg.obj;
			pgd.hide();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			if (msg.what > 0) {
				List<UMyScore> li = listPage.getList();
				if (page == 1) {
					totalCount = listPage.getRows();
					// The total comes only from the first page of each load and is not summed from
					// the rows.
					total_score.setText(String.valueOf(listPage.getScore()));
					if (totalCount > 20) {
						layout.setVisibility(RelativeLayout.VISIBLE);
					}
				}
				if (li != null && li.size() > 0) {
					for (UMyScore u : li) {
						ScoreListItem listItem=new ScoreListItem();
						listItem.setScore(u.getScore());
						// The server's s_type is looked up as a ScoreType constant by name, and
						// that constant's ename is what the row shows.
						listItem.setS_type(InterFace.ScoreType.valueOf(u.getS_type()).ename);
						listItem.setDate(u.getDate());
						list.add(listItem);
					}
					// needAdapter is set back to true whenever the date type changes, so a fresh adapter
					// is bound to the cleared list.
					if (needAdapter) {
					    myAdapter = new MyScoreListDataAdapter(list,context);
						setListAdapter(myAdapter);
						needAdapter = false;
					}
					// page moves on only when rows arrived, so an empty reply leaves the same page
					// to be requested again.
					page++;
				}
				// 下拉刷新后列表已清空重填，也要通知 ListView
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
			} else {
				toast("加载数据失败");
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MyScoreService service = new MyScoreService();
			// The page size of 20 here is the same 20 that mHandler compares against the total to
			// decide whether to show the footer.
			Page<UMyScore> result = service.list(page, 20, true,getUUser().getU_id(),dateType);
			mHandler.obtainMessage(result.getState(), (int) Thread.currentThread().getId(), 0, result).sendToTarget();
		}
	};
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}

	/**
	 * Opens the period picker with request code 0. The choice comes back as the result code, not
	 * as data in the Intent.
	 */
	public void selectBtnClick(View v){
		Intent intent=new Intent(context,MyScoreDialogActivity.class);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The switch is on resultCode. Codes 1 to 4 pick today, week, month or history, and any
		// other code, such as a cancelled picker, leaves the list as it is.
		switch (resultCode) {
		case 1:
			// Picking the period already shown does nothing, so the loaded rows and scroll
			// position are kept.
			if(dateType!="today"){
				myscore_hint.setText("今日");
				dateType="today";
				// needAdapter is set again so the next non-empty page binds a new adapter. page,
				// totalCount and the list are reset so that page is read as a first page.
				needAdapter = true;
				page = 1;
				totalCount = 0;
				list.clear();
				// The footer is hidden until the new first page reports whether more than 20 rows
				// exist.
				layout.setVisibility(RelativeLayout.GONE);
				if (isNetworkAvailable()) {
					pgd.show();
					mThread = new Thread(runnable);
					mThread.start();
				} else {
					toast("网络不给力");
				}
			}
			break;
		case 2:
			if(dateType!="week"){
				myscore_hint.setText("本周");
				dateType="week";
				needAdapter = true;
				page = 1;
				totalCount = 0;
				list.clear();
				layout.setVisibility(RelativeLayout.GONE);
				if (isNetworkAvailable()) {
					pgd.show();
					mThread = new Thread(runnable);
					mThread.start();
					layout.setVisibility(RelativeLayout.INVISIBLE);
				} else {
					toast("网络不给力");
				}
			}
			break;
		case 3:
			if(dateType!="month"){
				myscore_hint.setText("本月");
				dateType="month";
				needAdapter = true;
				page = 1;
				totalCount = 0;
				list.clear();
				layout.setVisibility(RelativeLayout.GONE);
				if (isNetworkAvailable()) {
					pgd.show();
					mThread = new Thread(runnable);
					mThread.start();
				} else {
					toast("网络不给力");
				}
			}
			break;
		case 4:
			if(dateType!="histroy"){
				myscore_hint.setText("历史");
				dateType="histroy";
				needAdapter = true;
				page = 1;
				totalCount = 0;
				list.clear();
				layout.setVisibility(RelativeLayout.GONE);
				if (isNetworkAvailable()) {
					pgd.show();
					mThread = new Thread(runnable);
					mThread.start();
				} else {
					toast("网络不给力");
				}
			}
			break;

		default:
			break;
		}
	}
}
