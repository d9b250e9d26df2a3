/*
 * Feeds ScoreListItem entries to a list as rows inflated from my_score_list_item, showing the
 * score, type and date. Each row's state layout gets a lost or win background depending on the
 * sign of the score. Inflated rows are reused through a ViewHolder kept in the view's tag.
 */
package com.solreto.invoicecheck.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreto.invoicecheck.android.R;

import java.util.List;

public class MyScoreListDataAdapter extends BaseAdapter {
	/**
	 * Kept by reference. getCount and getItem read it directly, so it must not be null.
	 */
	private List<ScoreListItem> mList;
	Context mContext;

	public MyScoreListDataAdapter(List<ScoreListItem> list, Context ctx) {
		mList = list;
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate only when no recycled view is given, and cache the lookups in the tag so reused
		// rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.my_score_list_item, null);
			holder.myscore_txt = (TextView) convertView
					.findViewById(R.id.myscore_txt);
			holder.myscore_type = (TextView) convertView
					.findViewById(R.id.myscore_type);

			holder.myscore_date = (TextView) convertView
					.findViewById(R.id.myscore_date);
			holder.myscore_ll_state=(LinearLayout) convertView.findViewById(R.id.myscore_ll_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// The score goes through String.valueOf whatever its type, and its text is parsed back
		// below.
		holder.myscore_txt
				.setText(String.valueOf(mList.get(position).getScore()));
		holder.myscore_type.setText(mList.get(position).getS_type());
		holder.myscore_date.setText(mList
				.get(position).getDate());
		// The parse requires the score text to be a plain integer, otherwise it throws
		// NumberFormatException. For example, 0 or -5 gives the lost background and 15 gives the
		// win background. Both branches set a background so a reused row never keeps the old one.
		if(Integer.parseInt(holder.myscore_txt.getText().toString())<=0){
			holder.myscore_ll_state.setBackgroundResource(R.drawable.lottery_lost_bg);
		}else{
			holder.myscore_ll_state.setBackgroundResource(R.drawable.lottery_win_bg);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView myscore_txt;
		public TextView myscore_type;
		public TextView myscore_date;
		public LinearLayout myscore_ll_state;

	}
}
