/*
 * Shows a paged list of store goods, with a sliding drawer of goods types that filters it. Each
 * load (the first one in onCreate, a type tap, a pull at either end, or a successful return from
 * StoreDetailActivity) sets page, type and list on the UI thread and starts a new thread on
 * runnable. That thread fetches 20 rows through StoreService and posts the result to mHandler,
 * tagged with its thread id. mHandler drops results whose tag does not match mThread, appends rows
 * to list and advances page; on the first successful load it also fills the type grid. page, type,
 * list, totalCount and fristLoad are shared between the UI thread and the worker threads.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.hand.InterFace;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UGoods;
import com.solreto.invoicecheck.model.UGoodsType;
import com.solreto.invoicecheck.service.StoreService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;
import com.solreto.invoicecheck.view.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A header pull restarts from page 1; a footer pull fetches the next page only while fewer rows
 * are loaded than the server total.
 */
public class StoreListActivity extends BaseListActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	// 定义多方向滑动的slidingDrawer
	private MultiDirectionSlidingDrawer mDrawer;
	// 定义gridView
	private GridView gridView;
	/**
	 * adapter binds list to the goods rows and adapter2 binds list2 to the type grid; both lists
	 * are changed in place, so notifyDataSetChanged is all the views need after a change.
	 */
	private SimpleAdapter adapter;
	private SimpleAdapter adapter2;
	private TextView store_type_title;

	/**
	 * Goods type sent with each query; empty selects all types, and the grid's first entry, id -1,
	 * maps back to empty.
	 */
	private String type = "";

	PullToRefreshView mPullToRefreshView;
	// 定义加载进度框
	private ProgressDialogUtil pgd;
	/**
	 * Most recently started fetch thread; mHandler keeps a result only when its tagged id matches
	 * this thread's id, so reassigning it makes any older fetch still running stale.
	 */
	private Thread mThread;
	/**
	 * Last goods page received; listPage2 holds the goods types, written by the worker thread
	 * before it posts and read by the handlers afterwards.
	 */
	private Page<UGoods> listPage;
	private Page<UGoodsType> listPage2;
	// 是否初始化
	private boolean needAdapter;
	/**
	 * needAdapter and needAdapter2 are set to true in onCreate and cleared once the matching
	 * adapter is built, so each adapter is created once and reused.
	 */
	private boolean needAdapter2;
	// 请求次页
	private int page;
	// 总条数
	private int totalCount = 0;
	// 底部行
	private RelativeLayout layout;
	// 商品集合
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	// 商品类型
	private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	//是否需要从新加载数据
	private boolean reload = false;
	//是否第一次加载数据
	private boolean fristLoad = true;

	/**
	 * Runs on the main thread, where all view and list changes happen; msg.what carries the fetch
	 * state, arg1 the worker thread id and obj the goods page.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A fetch that a later one (a type change, a pull) replaced is dropped.
			if (msg.arg1 != (int) mThread.getId()) {
				return;
			}
			listPage = (Page<UGoods>) msg.obj;
			pgd.hide();
			// Both refresh indicators are closed whichever pull started the fetch, since the
			// message does not say which one did.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			Log.i("TAG", msg.what+"");
			// A positive state means success; during the first load the state is that of the
			// goods-type fetch, so a failed type fetch shows the failure toast and no goods rows
			// are added.
			if (msg.what > 0) {
				List<UGoods> li = listPage.getList();
				if (page == 1) {
					// The total is taken only from the first page; for example 45 rows shows the
					// bottom row, while 20 or fewer leaves it hidden.
					totalCount = listPage.getRows();
					//显示底部行
					if(totalCount > 20){
						layout.setVisibility(View.VISIBLE);
					}
				}
				if (li != null && li.size() > 0) {
					for (UGoods u : li) {
						Map<String, Object> map = new HashMap<String, Object>();
						// An amount of 999999999 is shown as the unlimited label instead of a
						// count.
						String c_remainder = (u.getC_amount() == 999999999)?"不限量":String.valueOf(u.getC_amount());
						String time = "  使用期限:"+u.getC_begin_time()+"至"+u.getC_end_time();
						map.put("c_id", u.getC_id());
						map.put("c_name", u.getC_name() == null ? "" : u.getC_name());
						map.put("c_degree","  优  惠:" + (u.getC_degree() == null ? "" : u.getC_degree()));
						map.put("c_receive_amount","  已  领:" + u.getC_receive_amount());
						map.put("c_remainder", "  剩  余:"+c_remainder);
						map.put("c_time", time);
						list.add(map);
					}
					// The first non-empty result creates the adapter over list; later results only
					// add rows to the same list.
					if (needAdapter) {
						adapter = new SimpleAdapter(StoreListActivity.this, list,
								R.layout.activity_store_list_item, new String[] {
										"c_id", "c_name", "c_degree",
										"c_receive_amount", "c_remainder",
										"c_time" }, new int[] {
										R.id.store_item_c_id,
										R.id.store_item_c_name,
										R.id.store_item_c_degree,
										R.id.store_item_c_receive_amount,
										R.id.store_item_c_remainder,
										R.id.store_item_c_time});
						setListAdapter(adapter);
						needAdapter = false;
					}
					if (page != 1) {
						adapter.notifyDataSetChanged();
					}
					//重新加载数据
					if(reload){
						adapter.notifyDataSetChanged();
						reload = false;
					}
					// page advances only when rows arrived, so an empty result leaves the next
					// footer pull asking for the same page; after the first 20 rows page goes from
					// 1 to 2.
					page += 1;
				}
				// 换类型、下拉刷新后列表已清空重填，也要通知 ListView
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				//加载商品种类
				if(fristLoad && msg.what > 0){
					List<UGoodsType> li2 = listPage2.getList();
					if (li2 != null && li2.size() > 0) {
						//重新加载数据先清了list2
						list2.clear();
						// A leading 全部 entry with id -1 stands for all types; tapping it clears
						// type.
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("id", "-1");
						map1.put("name", "全部");
						list2.add(map1);
						for (UGoodsType u : li2) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", u.getId());
							map.put("name", u.getName());
							list2.add(map);
						}
						if(needAdapter2){
							adapter2 = new SimpleAdapter(StoreListActivity.this, list2,
									R.layout.store_query_item, new String[] {
											"id", "name"},new int[] {
											R.id.store_query_item_id,
											R.id.store_query_item_name
											}){
								//设置gridView字体颜色
								@Override
								public View getView(int position, View convertView,
										ViewGroup parent) {
									View v =  super.getView(position, convertView,
											   parent);
									// Position 0 is the all-types entry, shown red at first to
									// match the 全部 title set in onCreate.
									if(position == 0){
										TextView textView = (TextView)v.findViewById(R.id.store_query_item_name);
										textView.setTextColor(Color.RED);
									}
									return v;
								}
							};
							gridView.setAdapter(adapter2);
							needAdapter2 = false;
						}
						adapter2.notifyDataSetChanged();
					}
					fristLoad = false;
				}
			} else {
				// The handler leaves list and page unchanged on failure, so the next pull asks for
				// the same page again.
				Toast.makeText(StoreListActivity.this, "加载数据失败", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};
	/**
	 * 加载积分商品集合
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			StoreService service = new StoreService();
			// Reads page and type when the thread runs, so a later change to either before it runs
			// changes what is fetched. The page goes to mHandler with the id of this thread.
			Page<UGoods> result = service.queryGoodsList(page, 20, true, type);
			// The id is cut to int the same way as in mHandler, so both values match for the same
			// thread.
			int id = (int) Thread.currentThread().getId();
			// If the goods fetch succeeds on a first load, the types are fetched too and their
			// state becomes msg.what; otherwise the goods state is sent. In every case obj is the
			// goods page.
			if(result.getState() > 0){
				if(fristLoad){
					listPage2 = service.getUGoodsType();
					mHandler.obtainMessage(listPage2.getState(), id, 0, result).sendToTarget();
				}else{
					mHandler.obtainMessage(result.getState(), id, 0, result).sendToTarget();
				}
			}else{
				mHandler.obtainMessage(result.getState(), id, 0, result).sendToTarget();
			}
		}
	};

	/**
	 * Fills the type grid from listPage2 as mHandler does on the first load, but with a plain
	 * adapter that does not colour the first entry.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			pgd.hide();
			if (msg.what > 0) {
				List<UGoodsType> li = listPage2.getList();
				if (li != null && li.size() > 0) {
					//重新加载数据先清了list2
					list2.clear();
					Map<String, Object> map1 = new HashMap<String, Object>();
					map1.put("id", "-1");
					map1.put("name", "全部");
					list2.add(map1);
					for (UGoodsType u : li) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", u.getId());
						map.put("name", u.getName());
						list2.add(map);
					}
					
					if(needAdapter2){
						adapter2 = new SimpleAdapter(StoreListActivity.this, list2,
								R.layout.store_query_item, new String[] {
										"id", "name"},new int[] {
										R.id.store_query_item_id,
										R.id.store_query_item_name
										});
						gridView.setAdapter(adapter2);
						needAdapter2 = false;
					}
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(StoreListActivity.this, "加载数据失败", Toast.LENGTH_SHORT)
						.show();
			}

		}
	};
	/**
	 * 加载商品类型集合
	 */
	Runnable runnable2 = new Runnable() {
		// Fetches the goods types alone and posts only their state; mHandler2 reads the types
		// themselves from listPage2.
		@Override
		public void run() {
			StoreService service = new StoreService();
			listPage2 = service.getUGoodsType();
			mHandler2.obtainMessage(listPage2.getState()).sendToTarget();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_store_list);
		//商品类型抽屉
		mDrawer = (MultiDirectionSlidingDrawer) this.findViewById(R.id.drawer);  
		/**
		 * 设置gridView
		 */
		gridView = (GridView) findViewById(R.id.content);
		// A transparent selector leaves the red text colour as the only mark of the chosen type.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		store_type_title = (TextView) findViewById(R.id.store_type_title);
		store_type_title.setText("全部");
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textId = (TextView) view.findViewById(R.id.store_query_item_id);
				TextView textView = (TextView)view.findViewById(R.id.store_query_item_name);
				// Only the grid's current child views are reset to black before the tapped one is
				// turned red.
				for (int i = 0; i < parent.getChildCount(); i++) {
					View v = parent.getChildAt(i);
					//先把所有类型恢复成黑色
					TextView textView2 = (TextView)v.findViewById(R.id.store_query_item_name);
					textView2.setTextColor(Color.BLACK);
				}
				//点击了哪一个就把那一个变成红色
				textView.setTextColor(Color.RED);
				store_type_title.setText(textView.getText());
				//重新加载
				page = 1;
				totalCount = 0;
				list.clear();
				type = textId.getText().toString().equalsIgnoreCase("-1") ? "" : textId.getText().toString();
				pgd.show();
				mThread = new Thread(runnable);
				mThread.start();
				mDrawer.close();
			}
		});
		/**
		 * 打开时，改变箭头
		 */
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			public void onDrawerOpened() {
				((ImageView) findViewById(R.id.slidingDrawer)).setBackgroundResource(R.drawable.sliding_drawer_icon_down);
			}
		});
		/**
		 * 关闭时，改变箭头
		 */
		mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			public void onDrawerClosed() {
				((ImageView) findViewById(R.id.slidingDrawer)).setBackgroundResource(R.drawable.sliding_drawer_icon);
			}
		});
		setTitle("积分商城");
		setTitleBar(R.drawable.top_fh_selector, "", 0, "");
		getListView().setDivider(null);
		// Both flags must be set before the first fetch so that its result builds the adapters.
		needAdapter = true;
		needAdapter2 = true;
		page = 1;
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.store_pull_refresh_view);
		pgd = new ProgressDialogUtil(this, "正在加载......");
		listPage = new Page<UGoods>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 底部行（PullToRefreshView 给底部视图设定的 id）
		layout = (RelativeLayout) mPullToRefreshView
				.findViewById(11);
		// Hidden until the first page reports more than 20 rows in total.
		layout.setVisibility(View.GONE);
		// 第一次进入加载数据
		pgd.show();
		// fristLoad is still true here, so this fetch also loads the goods types for the drawer.
		mThread = new Thread(runnable);
		mThread.start();
	}
	
	
	/**
	 * 返回
	 */
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if (btnID == 0) {
			finish();
		}
	}

	/**
	 * 设置全局按键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A header pull reloads from page 1 without the progress dialog; the bottom row stays
		// invisible until a result shows more than 20 rows.
		page = 1;
		totalCount = 0;
		list.clear();
		mThread = new Thread(runnable);
		mThread.start();
		layout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// With 40 of 45 rows loaded this requests page 3; with 45 of 45 it hides the bottom row
		// and ends the footer pull itself, since no fetch will do so.
		if (list.size() < totalCount) {
			mThread = new Thread(runnable);
			mThread.start();
		} else {
			layout.setVisibility(View.GONE);
			mPullToRefreshView.onFooterRefreshComplete();
			toast("暂无新数据");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(isNetworkAvailable()){
			//转向商品详情界面
			Intent intent = new Intent(this,StoreDetailActivity.class);
			// The goods id comes from the row's c_id view, which adapter fills from the c_id key.
			intent.putExtra("id", ((TextView)v.findViewById(R.id.store_item_c_id)).getText().toString());
			startActivityForResult(intent,0);
		}else{
			toast("网络不给力");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code reloads on the success result; reload makes the handler notify the
		// adapter once more for the refilled list.
		if(InterFace.Result.SUCCESS.ecode == resultCode){
			//重新加载
			pgd.show();
			page = 1;
			reload = true;
			totalCount = 0;
			list.clear();
			mThread = new Thread(runnable);
			mThread.start();
		}
	};
}
