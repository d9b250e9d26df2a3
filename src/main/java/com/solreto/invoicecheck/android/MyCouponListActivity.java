/*
 * Shows the signed-in user's coupons as a list loaded 20 at a time from MyCouponService, with a
 * sliding drawer grid of coupon types that filters the list. Background threads run runnable (a
 * coupon page) and runnable2 (the type list), and post their results to mHandler and mHandler2 on
 * the main thread. mHandler appends rows to the shared static list and advances page. page,
 * totalCount, couponType and list are reset together whenever the filter changes or the header is
 * pulled. The static position remembers the tapped row so that callback can remove it once the
 * detail screen reports success.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.iteam.android.ui.PullToRefreshView;
import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.UCouponsType;
import com.solreto.invoicecheck.model.UMyCoupons;
import com.solreto.invoicecheck.service.MyCouponService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;
import com.solreto.invoicecheck.view.MultiDirectionSlidingDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCouponListActivity extends BaseListActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ProgressDialogUtil pgd;
	private int page;

	/**
	 * These are static so the static callback can reach the adapter, the tapped index and the
	 * rows; init clears list because it outlives any one activity instance.
	 */
	private static SimpleAdapter adapter;
	private static int position;
	private static List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private int totalCount = 0;
	PullToRefreshView mPullToRefreshView;
	private RelativeLayout layout;
	private Thread mThread;
	private Page<UMyCoupons> listPage;

	private boolean needAdapter;

	private TextView coupon_type_title;
	private String couponType;
	private SimpleAdapter adapter2;
	private Thread mThread2;

	private GridView gridView;

	private MultiDirectionSlidingDrawer mDrawer;

	private List<Map<String, Object>> list2 = new ArrayList<Map<String, Object>>();
	private Page<UCouponsType> listPage2;
	private boolean needAdapter2;

	/**
	 * When invoked, it removes the row at the index stored by onListItemClick and redraws. It
	 * relies on that index still matching the list and on adapter having been created.
	 */
	static MyCouponDetailActivity.ICallBack callback = new MyCouponDetailActivity.ICallBack() {
		@Override
		public void onSuccess() {
			list.remove(getPosition());
			adapter.notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener gridItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			TextView id = (TextView) view.findViewById(R.id.t_id);
			TextView name = (TextView) view.findViewById(R.id.t_name);
			// Every cell's text is reset to black before the tapped one turns red, so only one
			// type shows as selected; getChildCount covers only the cells currently laid out.
			for (int i = 0; i < parent.getChildCount(); i++) {
				View v = parent.getChildAt(i);
				TextView text = (TextView) v.findViewById(R.id.t_name);
				text.setTextColor(Color.BLACK);
			}
			name.setTextColor(Color.RED);
			coupon_type_title.setText(name.getText());
			// Paging restarts so that mHandler takes the page == 1 branch and reads a new total
			// for the new filter.
			page=1;
			totalCount=0;
			list.clear();
			// The id "-1" is the "all" entry that mHandler2 puts first. It becomes an empty
			// couponType, the same value init uses for an unfiltered list.
			couponType=id.getText().toString().equalsIgnoreCase("-1")?"":id.getText().toString();
			if (isNetworkAvailable()) {
				pgd.show();
				// Replacing mThread makes mHandler drop the result of any fetch still running for
				// the old type.
				mThread = new Thread(runnable);
		        mThread.start();
				mDrawer.close();
			} else {
				toast("网络不给力");
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A fetch that a later one replaced (type change, refresh) is dropped.
			if (msg.arg1 != (int) mThread.getId()) {
				return;
			}
			listPage = (Page<UMyCoupons>) msg.obj;
			pgd.hide();
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			Map<String, Object> map;
			// msg.what carries the page's state from the service, and any value above zero is
			// treated as success.
			if (msg.what > 0) {
				List<UMyCoupons> li = listPage.getList();
				// The total is read only from the first page. For example, with 45 rows the footer
				// is shown, page 1 loads 20 and page 2 loads 40. Page 3 reaches 45, and the next
				// footer pull stops fetching.
				if (page == 1) {
					totalCount = listPage.getRows();
					if (totalCount > 20) {
						layout.setVisibility(RelativeLayout.VISIBLE);
					}
				}
				if (li != null && li.size() > 0) {
					for (UMyCoupons u : li) {
						map = new HashMap<String, Object>();
						String time="使用期限:"+u.getC_begin_time()+"至"+u.getC_end_time();
						map.put("rur_id", u.getRur_id());
						map.put("c_name", u.getC_name()==null?"":u.getC_name());
						map.put("c_degree", "优惠:"+(u.getC_degree()==null?"":u.getC_degree()));
						map.put("c_sj", "商家:"+u.getS_name());
						map.put("ct_name", "类型:"+(u.getCt_name()==null?"":u.getCt_name()));
						map.put("c_time", time);
						list.add(map);
					}
					// The adapter is built once, on the first non-empty page. Later pages and
					// refills only change the same list it wraps.
					if (needAdapter) {
						adapter = new SimpleAdapter(MyCouponListActivity.this,list, R.layout.activity_mycoupon_list_item, new String[] {"rur_id", "c_name", "c_degree","c_sj","ct_name","c_time" },
										new int[] {R.id.rur_id, R.id.c_name,R.id.c_degree,R.id.c_sj,R.id.ct_name,R.id.c_time });
						// 绑定XML中的ListView，作为Item的容器
						setListAdapter(adapter);
						needAdapter = false;
					}
					// page advances only when rows arrived, so an empty page is asked for again on
					// the next pull.
					page++;
				}
				// 换类型、下拉刷新后列表已清空重填，也要通知 ListView
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				toast("加载数据失败");
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler mHandler2 = new Handler() {

		public void handleMessage(Message msg) {
			pgd.hide();
			Map<String, Object> map;
			if (msg.what > 0) {
				// The types come from the listPage2 field set by the worker thread, not from
				// msg.obj.
				List<UCouponsType> li = listPage2.getList();
				if (li != null && li.size() > 0) {
					// list2 is rebuilt on each load, with a made-up "all" entry always at index 0
					// ahead of the server's types.
					list2.clear();
					map = new HashMap<String, Object>();
					map.put("id", "-1");
					map.put("name",  "全部");
					list2.add(map);
					for (UCouponsType u : li) {
						map = new HashMap<String, Object>();
						map.put("id", u.getCt_id());
						map.put("name", u.getCt_name());
						list2.add(map);
					}
					if (needAdapter2) {
						adapter2=new SimpleAdapter(MyCouponListActivity.this,list2, R.layout.coupons_type, new String[] {"id", "name" }, new int[] {R.id.t_id,R.id.t_name }){
							@Override
							public View getView(int position, View convertView,
									ViewGroup parent) {
								View view = super.getView(position, convertView, parent);
								// Index 0 starts red to match the title "全部" that init sets.
								if(position==0){
									TextView text = (TextView) view.findViewById(R.id.t_name);
									text.setTextColor(Color.RED);
								}
								return view;
							}};
						gridView.setAdapter(adapter2);
						needAdapter2=false;
					}
					adapter2.notifyDataSetChanged();
				}
			} else {
				toast("加载数据失败");
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			MyCouponService service = new MyCouponService();
			// Runs off the main thread and asks for 20 coupons per page. The page goes to mHandler
			// with the id of the thread that fetched it.
			Page<UMyCoupons> result = service.list(page, 20, true, getUUser().getU_id(), couponType);
			mHandler.obtainMessage(result.getState(), (int) Thread.currentThread().getId(), 0, result).sendToTarget();
		}
	};

	Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			MyCouponService service = new MyCouponService();
			// The result is stored in a field before the message is sent, so mHandler2 reads it
			// only after the fetch has finished.
			listPage2 = service.query();
			mHandler2.obtainMessage(listPage2.getState()).sendToTarget();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_mycoupon_list);
		setTitle("我的优惠劵");
		setTitleBar(R.drawable.top_fh_selector, "", 0, "");
		getListView().setDivider(null);
		init();
		// Both fetches share one progress dialog, and whichever handler runs first hides it.
		if (isNetworkAvailable()) {
			pgd.show();
			mThread = new Thread(runnable);
	        mThread.start();
	        mThread2 = new Thread(runnable2);
	        mThread2.start();
		} else {
			toast("网络不给力");
		}
	}

	private void init() {
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		gridView = (GridView) findViewById(R.id.content);
		// A transparent selector leaves the red text as the only sign of the chosen type.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(gridItemClick);
		coupon_type_title = (TextView) findViewById(R.id.coupon_type_title);
		coupon_type_title.setText("全部");
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.store_pull_refresh_view);
		pgd = new ProgressDialogUtil(this, "正在加载...");
		listPage=new Page<UMyCoupons>();
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// footer layout id inside PullToRefreshView
		layout = (RelativeLayout) mPullToRefreshView.findViewById(11);
		layout.setVisibility(RelativeLayout.GONE);
		needAdapter=true;
		needAdapter2=true;
		// Starting from page 1 with an empty couponType and a cleared list means the first fetch
		// loads the unfiltered list from the top.
		page=1;
		couponType="";
		list.clear();
		mDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				ImageView slidingDrawerIcon = (ImageView) findViewById(R.id.slidingDrawer);
				slidingDrawerIcon.setBackgroundResource(R.drawable.sliding_drawer_icon_down);
			}
		});

		mDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				ImageView slidingDrawerIcon = (ImageView) findViewById(R.id.slidingDrawer);
				slidingDrawerIcon.setBackgroundResource(R.drawable.sliding_drawer_icon);
			}
		});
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
	public void onFooterRefresh(PullToRefreshView view) {
		// Fetches more only while fewer rows are loaded than the server total. Once the total is
		// reached, the footer is hidden and the pull is ended here, because no handler will run.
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (isNetworkAvailable()) {
			// Stored for callback, which removes this row if the detail screen reports success.
			setPosition(position);
			Intent intent = new Intent(this, MyCouponDetailActivity.class);
			TextView t = (TextView) v.findViewById(R.id.rur_id);
			// The coupon's rur_id, bound into the hidden row view, is what the detail screen
			// receives as "id".
			intent.putExtra("id", t.getText().toString());
			startActivity(intent);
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int getPosition() {
		return position;
	}

	public static void setPosition(int position) {
		MyCouponListActivity.position = position;
	}
}
