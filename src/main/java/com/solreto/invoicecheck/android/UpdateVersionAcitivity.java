/*
 * Shows the installed version name and an optional update description taken from the launching
 * intent, then returns a result to the caller. The confirm button sets is_update true on the same
 * intent before returning it. The title back button and the back key return that intent without
 * it. All three paths use result code 0.
 */
package com.solreto.invoicecheck.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iteam.android.utils.VersionXmlService;
import com.solreto.invoicecheck.ui.utils.BaseActivity;

public class UpdateVersionAcitivity extends BaseActivity {

	Button btn;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_info);
		intent  = getIntent();
		
		TextView c = (TextView)findViewById(R.id.versionName);
		c.setText("当前版本："+VersionXmlService.getVersionName(UpdateVersionAcitivity.this));
		// The description is optional; without it the layout's own text stays.
		if(intent.getStringExtra("description")!=null){
			TextView t = (TextView)findViewById(R.id.update_info);
			// The description is rendered as HTML.
			t.setText(Html.fromHtml(intent.getStringExtra("description")));
		}
		btn = (Button)findViewById(R.id.confirm_update);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//false表示不更新，true表示更新。
				intent.putExtra("is_update", true);
				UpdateVersionAcitivity.this.setResult(0, intent);
				UpdateVersionAcitivity.this.finish();
				
			}
		});
	}

	@Override
	protected void HandleTitleBarEvent(int btnID) {
		if(btnID==0){
			// Returns the launching intent unchanged, so is_update is not set on this path.
			this.setResult(0, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.setResult(0, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
