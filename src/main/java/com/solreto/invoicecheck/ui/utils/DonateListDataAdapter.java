/*
 * Adapter for a single-choice list of organizations, each row showing a logo, a name and a radio
 * button. getView recycles rows through ViewHolder, loads logos asynchronously and restores the
 * radio state from selectedRadio. A row tap clears the earlier visible check through
 * setRadioDisChecked, checks the tapped row and records its position and organization code.
 * Callers read that code through getSelectedDto.
 */
package com.solreto.invoicecheck.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.UCommonwealOrg;
import com.solreto.invoicecheck.utils.AsyncImageLoader;
import com.solreto.invoicecheck.utils.AsyncImageLoader.ImageCallback;

import java.util.List;

public class DonateListDataAdapter extends BaseAdapter {

	private Activity mActivity = null;
	private List<UCommonwealOrg> mItemList = null;
	/**
	 * -1 means nothing is chosen yet, and setRadioDisChecked skips its scan in that case.
	 */
	private int selectedRadio = -1; // 选中的checkbox
	private ListView listView;
	/**
	 * This holds the chosen organization's code, not the object, and stays null until the first
	 * tap.
	 */
	private String selectDto;//选中的dto对象
	private AsyncImageLoader asyncImageLoader;//加载图片

	public DonateListDataAdapter(Activity activity, List<UCommonwealOrg> resList, ListView listView) {
		super();
		this.mActivity = activity;
		this.mItemList = resList;
		this.listView = listView;
		asyncImageLoader=new AsyncImageLoader();
	}

	static class ViewHolder {
		public ImageView imgView;
		public TextView tv;
		public RadioButton radioBtn;
	}

	@Override
	public int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	@Override
	public UCommonwealOrg getItem(int position) {
		return mItemList == null ? null : mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		View view = null;
		// For a null or empty list, getView returns null.
		if ((mItemList == null) || getCount() == 0) {
			return view;
		} else {
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflate = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflate.inflate(R.layout.activity_donate_list_iteam, null);
				holder.imgView = (ImageView) convertView.findViewById(R.id.institution_image);
				holder.tv = (TextView) convertView.findViewById(R.id.institution_name);
				holder.radioBtn = (RadioButton) convertView.findViewById(R.id.donate_radio);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			UCommonwealOrg dto = getItem(position);
			// The image view is tagged with its logo URL so the loader's callback can find it
			// later. If the row was recycled for another URL in the meantime, findViewWithTag
			// finds nothing and the old image is dropped.
			holder.imgView.setTag(dto.getC_logo());
			// The name view carries the organization code as its tag, and the click handler reads
			// it back as the selection.
			holder.tv.setTag(dto.getC_code());
			holder.tv.setText(dto.getC_name());
			//加载图片
			Drawable cachedImage = asyncImageLoader.loadDrawable(dto.getC_logo(), new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setBackgroundDrawable(imageDrawable);
					}
				}
			});
			// A drawable returned right away is applied here; otherwise the callback above sets it
			// when loading ends.
			if (cachedImage != null) {
				holder.imgView.setBackgroundDrawable(cachedImage);
			}
			// Recycled rows keep old check state and label, so both are reset from selectedRadio
			// every time.
			if (position != selectedRadio) {
				holder.radioBtn.setChecked(false ); 
				holder.radioBtn.setText("点亮爱心");
			}else{
				holder.radioBtn.setChecked(true );
				holder.radioBtn.setText("谢谢您");
			}
			convertView.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// Example: with row 1 selected, tapping row 3 first unchecks every visible
					// radio tagged true, then checks row 3 and sets selectedRadio to 3. When row 1
					// is drawn again, getView leaves it unchecked.
					setRadioDisChecked(parent);
					// The child indexes depend on activity_donate_list_iteam: index 1 must be the
					// radio button and index 2 the name view whose tag holds the code.
					RadioButton rb=(RadioButton)((ViewGroup)v).getChildAt(1);
					rb.setChecked(true );
					rb.setText("谢谢您");
					// The true tag marks this radio so setRadioDisChecked can find it among the
					// visible rows.
					rb.setTag(true);
					selectedRadio = position; 
					selectDto=((ViewGroup)v).getChildAt(2).getTag().toString();
				}
			}); 
			view = convertView;
		}
		return view;
	}
	/**
	 * 获取选中的内建组织代码
	 * @return
	 */
	public String getSelectedDto(){
		return selectDto;
	}
 
	/** 
 * 已经选择过的RadioButton的checked效果去除 
 *  
 * @param showViews 
 *            RadioButton展示容器 
 */ 
	private void setRadioDisChecked(ViewGroup showViews) {
		
 	// Only the list's visible children are scanned; rows scrolled out of view are corrected when
 	// getView redraws them from selectedRadio.
 	if (selectedRadio >=0 && showViews != null && showViews.getChildCount() >= 1) { 
 	for (int i = 0; i < showViews.getChildCount(); i++) { 
 	RadioButton checedBtn = (RadioButton)((ViewGroup)showViews.getChildAt(i)).getChildAt(1);; 
 	if (checedBtn.getTag()!=null&&(boolean) checedBtn.getTag()==true) { 
 	checedBtn.setChecked(false); 
 	checedBtn.setText("点亮爱心");
			}
		}
	}
}
 
}
