/*
 * A WebView screen for app pages. onCreate passes the "url" extra to loadUrl, which enables
 * JavaScript, turns off caching and only loads urls under CommonStatic.url. While loading, a
 * progress dialog is shown and hidden by the chrome client's progress callbacks. Page titles
 * become the screen title, or switch the view to an error message. Pages can call open.show(id),
 * which starts another instance of this screen for an invoice page.
 */
package com.solreto.invoicecheck.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.mm.sdk.platformtools.Log;
import com.solreto.invoicecheck.ui.utils.BaseActivity;
import com.solreto.invoicecheck.ui.utils.ProgressDialogUtil;
import com.solreto.invoicecheck.utils.CommonStatic;

@SuppressLint("HandlerLeak")
public class MoreOperateActivity extends BaseActivity{
	private ProgressDialogUtil pgd;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.activity_disclaimer);
		pgd = new ProgressDialogUtil(this);
		setTitleBar(R.drawable.top_fh_selector, "", 0,"");
		loadUrl(getIntent().getStringExtra("url"));
	}
	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrl(String url){
		web = (WebView) findViewById(R.id.disclaimer);
		web.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network rather than any stored copy.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Pages reach this object as "open". On API 17 and later only methods marked
		// @JavascriptInterface, here just show, are callable.
		web.addJavascriptInterface(new Open(), "open");//增加一个js接口
		web.setWebChromeClient(new chromeClient());//添加一个chromeClient
		if(web!=null && isAppUrl(url)){
			pgd.setMsg("正在加载......");
			pgd.setCanselable(true);
			pgd.show();
			web.loadUrl(url);
			web.reload();
		}
	}

	/**
	 * A null url (a start with no "url" extra) returns false. Otherwise the url must start with
	 * CommonStatic.url, and an empty base rejects every url.
	 */
	private boolean isAppUrl(String url){
		if(url==null){
			return false;
		}
		String base = String.valueOf(CommonStatic.url);
		return base.length()>0 && url.startsWith(base);
	}

	public class Open{//Web跳转
		@JavascriptInterface
		public void show(String invoiceId){
			// Uri.encode keeps the id inside one path segment, so characters such as '/' or '?'
			// cannot change the path. The url starts with CommonStatic.url, so the new instance's
			// check lets it load.
			startActivity(new Intent(MoreOperateActivity.this, MoreOperateActivity.class)
			.putExtra("url", new StringBuffer(CommonStatic.url)
			.append("interface/MyElectronInvoice/show/")
			.append(Uri.encode(invoiceId)).toString()));
		}
	}

	class chromeClient extends WebChromeClient{//自定义chromeClient对象
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
			// Progress 100 ends a load and 0 starts one, so the dialog follows each navigation and
			// not just the first.
			if(newProgress==100){
				pgd.hide();
			}
			if(newProgress==0){
				pgd.show();
			}
		}
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// indexOf returns -1 when "Error" is absent and 0 when the title starts with it, and
			// both cases are used as the title. Only "Error" later in the title, as in "Page
			// Error" at index 5, hides the WebView and shows the error view.
			if(title.indexOf("Error")<=0){
				setTitle(title.trim());
			}else{
				web.setVisibility(View.GONE);
				findViewById(R.id.toast).setVisibility(View.VISIBLE);
				setTitle("加载错误");
			}
			Log.i("onReceivedTitle", title);
		}
	}
	
	@Override
	protected void HandleTitleBarEvent(int btnID) {
		switch (btnID) {
		// Button 0 is the back icon set in onCreate and closes the screen.
		case 0:
			finish();
			break;
		}
	}

}
