/*
 * Downloads a new installer package in the background and passes it to the system installer. The
 * caller sets info and then calls showDownloadDialog, which shows a progress dialog and starts a
 * thread running downloadApk. That thread posts progress, done and failure codes to mHandler,
 * which updates or dismisses the dialog and, when done, calls installApk on the apkFile the thread
 * set.
 */
package com.valletro.updata;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.valletro.tools.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UpdateManager-下载新版本并安装
 * @fileName UpdateManager.java
 */
public class UpdateManager {

	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	/**
	 * 新版本信息
	 */
	public VersionInfo info;

	private Context mContext;
	private ProgressDialog mProgress;
	private File apkFile;

	/**
	 * 主线程更新进度
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The no-argument Handler is bound to the looper of the thread that constructed this
			// manager, so dialog updates and the install start run there, not on the download
			// thread.
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				break;
			case DOWN_OVER:
				mProgress.dismiss();
				installApk();
				break;
			case DOWN_FAIL:
				mProgress.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 显示下载进度并开始下载
	 */
	public void showDownloadDialog(){
		mProgress = new ProgressDialog(mContext);
		mProgress.setTitle("正在下载新版本");
		mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgress.show();
		new Thread(){
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	/**
	 * 下载安装包到 SD卡/KXX_7132/
	 */
	private void downloadApk(){
		HttpURLConnection conn = null;
		try {
			// If info or its url is null, the exception lands in the catch below, which dismisses
			// the dialog through DOWN_FAIL.
			URL url = new URL(info.url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(6000);
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			File dir = new File(((AppContext) mContext.getApplicationContext()).getSdCardFile(), "KXX_7132");
			dir.mkdirs();
			// The file name is the last segment of the URL path, e.g. /app/kxx.apk gives kxx.apk,
			// and an existing file of that name is overwritten.
			apkFile = new File(dir, url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
			FileOutputStream fos = new FileOutputStream(apkFile);
			try {
				byte[] buf = new byte[1024];
				int count = 0, numread;
				while ((numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					// The percent uses int arithmetic, e.g. 2500 of 5000 bytes gives 50, and when
					// the server sends no length (-1) every update reports 0.
					mHandler.obtainMessage(DOWN_UPDATE, length > 0 ? count * 100 / length : 0, 0).sendToTarget();
				}
			} finally {
				fos.close();
			}
			is.close();
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(DOWN_FAIL);
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 交给系统安装
	 */
	private void installApk(){
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
