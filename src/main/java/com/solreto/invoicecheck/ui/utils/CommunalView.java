/*
 * Builds pop-ups shared across screens: a share sheet, a custom full-screen toast and a selectable
 * type list. share fills a GridView from three parallel arrays. On a tap it reads the share code
 * back from the cell and chooses SMS, the WeChat check or ShareActivity. typedialog is an instance
 * method of this abstract class, so callers subclass it and get the picked name and id through
 * typedialogOnclick; the two static methods need no instance.
 */
package com.solreto.invoicecheck.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.share.weixin.WXUtil;
import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.android.ShareActivity;
import com.solreto.invoicecheck.hand.InterFace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公共界面
 */
public abstract class CommunalView {
	/**
	 * 分享界面调用
	 * @param context Activity，上下文
	 * @param shareContent String，分享内容
	 */
	public static void share(final Activity context,String shareContent){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		// The dialog is not cancelable, so Back does nothing; only the close button or a choice
		// dismisses it.
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		// The content is set after show() so that AlertDialog's own layout does not replace it.
		window.setContentView(R.layout.activity_sign_toast);
		Button close=(Button) window.findViewById(R.id.sign_close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
		GridView gv=(GridView) window.findViewById(R.id.gridView_sing);
		// item, id and draw are parallel arrays: index i gives one cell's label, share code and
		// icon. All three must keep the same length and order.
		String[] item=new String[]{"新浪微博","腾讯微博 ","短信","微信朋友圈"
		};
		String[] id=new String[]{InterFace.SHARETYPE.SINA_WEIBO.ecode,InterFace.SHARETYPE.TENCENT_WEIBO.ecode,
				InterFace.SHARETYPE.MESSAGE.ecode,InterFace.SHARETYPE.WEIXIN_CIRCLE.ecode
				};
		int[] draw=new int[]{R.drawable.sina,R.drawable.tencent,R.drawable.message,R.drawable.weixin_circle};
		ArrayList<HashMap<String, Object>> listItems = new ArrayList<HashMap<String, Object>>(); 
		for (int i = 0; i < item.length; i++) { 
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("sign_image",draw[i] ); 
			map.put("sign_text", item[i]);
			// The code is also placed in the cell's sign_id view so the click handler can read it
			// back from the tapped view.
			map.put("sign_id",id[i] );
			listItems.add(map); 
		} 
		//生成适配器的ItemText与动态数组中的元素相对应
		String[] from=new String[] {"sign_image", "sign_text","sign_id"}; 
		//生成适配器的ImageText
		int[] to={R.id.sign_image,R.id.sign_text,R.id.sign_id}; 
		// SimpleAdapter binds each key in from to the view id at the same index in to: sign_image
		// gets the icon, sign_text the label and sign_id the code.
		SimpleAdapter adapterSimple = new SimpleAdapter(context, listItems, 
				R.layout.grid_sign_item, from,to); 
		gv.setAdapter(adapterSimple);
		
		gv.setOnItemClickListener(new OnItemClickListener() { 
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) { 
				dlg.cancel();
				// The route is picked by the code text in the tapped cell, not by position. For
				// example, tapping the third cell reads MESSAGE's code and opens the SMS composer
				// with shareContent in sms_body.
				TextView tv=(TextView) view.findViewById(R.id.sign_id);
				String type=tv.getText().toString();
				if (type.equals(InterFace.SHARETYPE.MESSAGE.ecode)) {
					Intent it = new Intent(Intent.ACTION_VIEW);   
					it.putExtra("sms_body", shareContent);   
					it.setType("vnd.android-dir/mms-sms");   
					context.startActivity(it);   
				}else if(type.equals(InterFace.SHARETYPE.WEIXIN_CIRCLE.ecode)
						||type.equals(InterFace.SHARETYPE.WEIXIN_FRIENDS.ecode)){
					// Both WeChat codes need the client installed; otherwise a short toast is
					// shown and nothing opens.
					if (WXUtil.isInstallWx(context)) {
						Intent intent=new Intent(context, ShareActivity.class);
						intent.putExtra("shar_type", type);
						intent.putExtra("shareContent", shareContent);
						// The activity is started for result with request code 1, so the calling
						// Activity's onActivityResult gets the outcome.
						context.startActivityForResult(intent, 1);
					}else {
						Toast.makeText(context, "您没有安装微信客户端", Toast.LENGTH_SHORT).show();
					}
				}else{
					// The Sina and Tencent codes end up here; ShareActivity receives the code as
					// shar_type together with the content.
					Intent intent=new Intent(context, ShareActivity.class);
					intent.putExtra("shar_type", type);
					intent.putExtra("shareContent", shareContent);
					context.startActivityForResult(intent, 1);
				}
			} 
		});
	}
	
	/**
	 * 自定义Toast
	 * @param msg
	 */
	public static void customToast(String msg,Activity context){
		LayoutInflater inflater = context.getLayoutInflater(); 
		// The view is inflated without a parent because the Toast hosts it, and FILL|CENTER
		// stretches it across the screen.
		View layout = inflater.inflate(R.layout.activity_toast_show, null); 
		TextView tv =(TextView) layout.findViewById(R.id.toast_msg);
		tv.setText(msg);
		Toast toast = new Toast(context); 
		toast.setGravity(Gravity.FILL|Gravity.CENTER, 0, 0);
		toast.setDuration(8000); 
		toast.setView(layout); 
		toast.show(); 
	}
	
	/**
	 * 选择类型弹出式方框
	 * @param context，上下文
	 * @param typename，类型名
	 * @param typeid，类型ID
	 */
	public void typedialog(Context context,String[] typename,String[] typeid){
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		dlg.setCancelable(true);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_typedialog);

		ListView lv=(ListView) window.findViewById(android.R.id.list);
		List<ListItem> list=new ArrayList<ListItem>();
		// The loop runs over typeid, so typename needs at least as many entries; names and ids
		// pair up by index.
		for (int i = 0; i < typeid.length; i++) {
			ListItem item=new ListItem();
			item.text_left=typename[i];
			item.text_id=typeid[i];
			// Only the left text and the id are used; the right and center parts are blanked and
			// hidden.
			item.isShowRight=false;
			item.text_right="";
			item.text_center="";
			item.isShowCenter=false;
			list.add(item);
		}
		ListDataAdapter adapter=new ListDataAdapter(list, context);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The callback gets the texts shown in the tapped row's list_left and list_id
				// views, and then the dialog closes.
				TextView typeName=(TextView)view.findViewById(R.id.list_left);
				TextView typeId=(TextView)view.findViewById(R.id.list_id);
				typedialogOnclick(typeName.getText().toString(),typeId.getText().toString());
				dlg.cancel();
			}
		});
	}
	/**
	 * This is called once per tap with the chosen name and id, and the subclass decides what to do
	 * with them.
	 */
	public abstract void typedialogOnclick(String name,String id);
}
