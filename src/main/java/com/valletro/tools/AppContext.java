/*
 * Application-wide helpers that find the external storage root, read a whole file as UTF-8 text,
 * check connectivity and show a short toast. UpdateManager casts the application context to this
 * class to find where downloads go.
 */
package com.valletro.tools;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * AppContext-全局应用程序类
 * @fileName AppContext.java
 */
public class AppContext extends Application {

	/**
	 * 获取SD卡根目录
	 */
	public File getSdCardFile(){
		return Environment.getExternalStorageDirectory();
	}

	/**
	 * 读取文件内容（UTF-8）
	 */
	public String readBookContents(File file) throws IOException{
		FileInputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Chunks are collected first and decoded once after the loop, so a multi-byte
			// character split across two 4096-byte reads still decodes correctly; the whole file
			// is held in memory.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network the manager gives null, which counts as disconnected.
		return ni != null && ni.isConnected();
	}

	/**
	 * 短提示
	 */
	public void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
