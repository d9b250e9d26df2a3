package com.solreto.invoicecheck.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.hand.InterFace;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

/**
 * 微信分享（ShareActivity 以请求码 563127 打开，带 shareType、shareContent）：把文字发给微信好友或朋友圈，
 * 微信分享后带着应答回到这里（onNewIntent），记下 result、提示结果并以 563127 返回。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/** 微信开放平台的应用 ID */
	private static final String APP_ID = "wx5d1f0e4b3c2a1908";

	/** 分享结果，0 为成功；ShareActivity 读后重置为 -1 */
	public static int result = -1;

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// registerApp must run before handleIntent or sendReq.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// 不是微信带应答打开的，就发出分享
		if (!api.handleIntent(getIntent(), this)) {
			// The share text goes into both the text object and the description.
			String content = getIntent().getStringExtra("shareContent");
			WXMediaMessage msg = new WXMediaMessage(new WXTextObject(content));
			msg.description = content;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A millisecond timestamp tells one request from the next.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// Only the WEIXIN_CIRCLE code posts to the timeline. Any other shareType, including
			// none, sends to a chat.
			req.scene = InterFace.SHARETYPE.WEIXIN_CIRCLE.ecode.equals(getIntent().getStringExtra("shareType"))
					? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the response that reopened this activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		int text;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			text = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			text = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			text = R.string.errcode_deny;
			break;
		default:
			text = R.string.errcode_unknown;
			break;
		}
		// The raw error code is stored, so codes outside the switch are kept too.
		result = resp.errCode;
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		// 563127 is the request code ShaseActivity uses, passed back as the result code.
		setResult(563127);
		finish();
	}
}
