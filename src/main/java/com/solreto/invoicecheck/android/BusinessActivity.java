/*
 * Shows the signed-in user's payer business cards as a list and lets the user open, add or delete
 * them. The load task fetches the cards from UVcardService and fills the shared list, which backs
 * the adapter. A tap opens ShowBusinessActivity for the card id held in the row. A long press asks
 * for confirmation and runs the delete task, which removes the row at the index stored in line.
 * Every remote step first checks the network and otherwise shows a toast.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solreto.invoicecheck.model.Page;
import com.solreto.invoicecheck.model.Result;
import com.solreto.invoicecheck.model.UVcard;
import com.solreto.invoicecheck.service.UVcardService;
import com.solreto.invoicecheck.ui.utils.BaseListActivity;
import com.solreto.invoicecheck.ui.utils.CommunalView;
import com.solreto.invoicecheck.ui.utils.ListDataAdapter;
import com.solreto.invoicecheck.ui.utils.ListItem;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BusinessActivity extends BaseListActivity {
	/**
	 * Rows behind the adapter; load appends one per card, and delete removes one by position.
	 */
	List<ListItem> list = new ArrayList<ListItem>();
	UVcardService service = UVcardService.getService();
	private ProgressDialogUtil pgd;
	private ListDataAdapter adapter;
	/**
	 * Id read from the long-pressed row's list_id view and passed to the delete task.
	 */
	private String v_id;
	/**
	 * Position of the row being deleted, set only once the deletion is confirmed, so
	 * delete.onPostExecute removes the matching row.
	 */
	private int line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_business);
		setTitle("付款单位名片");
		setTitleBar(R.drawable.top_fh_selector, "",
				R.drawable.top_right_selector,
				getResources().getString(R.string.add));
		pgd = new ProgressDialogUtil(this);
		// Lets the user dismiss the loading dialog while the task keeps running.
		pgd.setCanselable(true);
		if (isNetworkAvailable()) {
			pgd.setMsg("正在加载数据......");
			pgd.show();
			// No arguments are needed because load reads the user id itself.
			new load().execute();
		} else {
			toast("网络不给力");
		}

		this.getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						// The card id comes from the row's view text, so it depends on the adapter
						// writing text_id into R.id.list_id.
						v_id = ((TextView)view.findViewById(R.id.list_id)).getText().toString();
						AlertDialog.Builder b = new AlertDialog.Builder(BusinessActivity.this);
						b.setIcon(android.R.drawable.ic_delete);
						b.setMessage("你确定要删除么？");
						b.setPositiveButton("取消", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){
							}
						});
						// The negative button is the one that deletes; the positive button only
						// closes the dialog.
						b.setNegativeButton("确定", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which) {
								if(isNetworkAvailable()){
									line = position;
									pgd.setMsg("正在删除......");
									pgd.show();
									new delete().execute(v_id);
								} else {
									toast("网络不给力");
								}
								
							}
						});
						b.show();
						// Returning true consumes the long press, so onListItemClick is not also
						// triggered for the same touch.
						return true;
					}
				});
	}

	public void addBusiness(View view) {
		if (isNetworkAvailable()) {
			startActivity(new Intent(this, AddBusinessActivity.class));
		} else {
			toast("网络不给力");
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (isNetworkAvailable()) {
			Intent intent = new Intent(this, ShowBusinessActivity.class);
			intent.putExtra("v_id",
					((TextView) v.findViewById(R.id.list_id)).getText()
							.toString());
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
		if (btnID == 1) {
			// Finishing first keeps this list off the back stack while the add screen is open.
			finish();
			startActivity(new Intent(this, AddBusinessActivity.class));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// The back key is still passed to the superclass, and its return value is what this method
		// returns.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取用户的名片信息
	 * 
	 */
	class load extends AsyncTask<String, String, Page<UVcard>> {
		@Override
		protected Page<UVcard> doInBackground(String... params) {
			// Blocking service call, run on the worker thread; onPostExecute then updates the list
			// on the UI thread.
			return service.list(getUUser().getU_id());
		}

		@Override
		protected void onPostExecute(Page<UVcard> result) {
			pgd.hide();
			// On failure or a null list, the server's info text is shown and the list stays empty.
			if (result.isState() && (result.getList() != null)) {
				for (UVcard v : result.getList()) {
					ListItem item = new ListItem();
					item.setShowCenter(false);
					item.setShowRight(true);
					item.setText_right("");
					item.setText_id(v.getV_id());
					item.setText_left(v.getV_name());
					list.add(item);
				}
				adapter = new ListDataAdapter(list, BusinessActivity.this);
				setListAdapter(adapter);
			} else {
				toast(result.getInfo());
			}
		}
	}

	/**
	 * 删除用户名片信息
	 * 
	 */
	class delete extends AsyncTask<String, String, Result> {
		@Override
		protected Result doInBackground(String... params) {
			return service.delete(params[0]);
		}

		@Override
		protected void onPostExecute(Result result) {
			pgd.hide();
			if (result.isState()) {
				CommunalView.customToast("删除成功",BusinessActivity.this);
				// Only the local row is dropped; the list is not reloaded from the server.
				list.remove(line);
				adapter.notifyDataSetChanged();
			} else {
				toast(result.getInfo());
			}
		}
	}
}
