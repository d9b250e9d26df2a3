/*
 * Feeds ListItem rows to an Android list as views inflated from list_item, reusing each inflated
 * row through a ViewHolder stored in the view's tag. getView fills the left, center, right and id
 * texts from the item at that position. The right text is rendered as HTML and gets an edit icon
 * when it is empty. The center and right texts are shown or hidden according to the item's flags.
 */
package com.solreto.invoicecheck.ui.utils;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreto.invoicecheck.android.R;

import java.util.List;

public class ListDataAdapter extends BaseAdapter {
	/**
	 * Stored as given, not copied, and read by position on every call, so it must not be null.
	 */
	List<ListItem> mList;
	Context mContext;
	private boolean isbg=true;

	public ListDataAdapter(List<ListItem> list, Context ctx) {

		mList = list;
		mContext = ctx;
	}

	public boolean isIsbg() {
		return isbg;
	}



	public void setIsbg(boolean isbg) {
		this.isbg = isbg;
	}



	public int getCount() {
		return mList.size();
	}



	public Object getItem(int position) {
		return mList.get(position);
	}

	/**
	 * The id is just the position, so a row's id changes whenever rows before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A null convertView means there is no recycled row. The layout is inflated once, and its
		// four TextViews are cached in a holder set as the tag, so reused rows skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(

			R.layout.list_item, null);
			convertView.setMinimumWidth(40);
			holder.text_left = (TextView) convertView.findViewById(R.id.list_left);

			holder.text_center = (TextView) convertView.findViewById(R.id.list_center);

			holder.text_right = (TextView) convertView.findViewById(R.id.list_right);

			holder.text_id = (TextView) convertView.findViewById(R.id.list_id);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();


		}


		// Every field is set again on each call because a recycled view still shows the previous
		// row's content.
		holder.text_left.setText(mList.get(position).getText_left());

		holder.text_center.setText(mList.get(position).getText_center()
				);


		holder.text_right.setText(Html.fromHtml(mList.get(position)
				.getText_right()));
		holder.text_id.setText(mList.get(position).getText_id());
		// Tests the rendered text rather than the raw string, so markup with no visible text also
		// counts as empty. The icon is cleared in the else branch because a recycled view may
		// still carry it.
		if(holder.text_right.getText().toString().equals("")){
			holder.text_right.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext.getResources().getDrawable(R.drawable.edit_right), null);;
		}else{
			holder.text_right.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		// Visibility is set in both directions for the same reason: a reused row may still have
		// been hidden for another item.
		if (!mList.get(position).isShowCenter()) {
			holder.text_center.setVisibility(View.GONE);
		}else{
			holder.text_center.setVisibility(View.VISIBLE);
		}
		if (!mList.get(position).isShowRight()) {
			holder.text_right.setVisibility(View.GONE);
		}else{
			holder.text_right.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView text_left;
		public TextView text_center;
		public TextView text_right;
		public TextView text_id;
	}
}
