package com.solreto.invoicecheck.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solreto.invoicecheck.android.R;
import com.solreto.invoicecheck.model.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版本安装包，显示进度，下载完成后清理本地数据并交给系统安装。
 * 调用方实现 delete() 清理本地数据。
 */
public abstract class VersionManager {

	private Context mContext;
	private Version mVersion;
	private ProgressBar mProgress;
	private AlertDialog mDownloadDialog;
	/** 用户取消下载 */
	private volatile boolean cancelUpdate = false;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public VersionManager(Context context, Version version) {
		this.mContext = context;
		this.mVersion = version;
	}

	/**
	 * 更新前清理本地数据
	 */
	protected abstract void delete();

	/**
	 * 显示下载对话框并开始下载
	 */
	public void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新").setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		}).start();
	}

	/**
	 * 下载安装包，每读一块更新一次进度
	 */
	private void download() {
		File dir = mContext.getExternalFilesDir(null);
		final File apk = new File(dir != null ? dir : mContext.getFilesDir(), mVersion.getName() + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mVersion.getUrl()).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(apk);
			byte[] buf = new byte[1024];
			int count = 0;
			int read;
			while (!cancelUpdate && (read = is.read(buf)) > 0) {
				os.write(buf, 0, read);
				count += read;
				final int progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setProgress(progress);
					}
				});
			}
			os.close();
			is.close();
			conn.disconnect();
		} catch (Exception e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mDownloadDialog.dismiss();
					Toast.makeText(mContext, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mDownloadDialog.dismiss();
				if (!cancelUpdate) {
					delete();
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					mContext.startActivity(i);
				}
			}
		});
	}
}
