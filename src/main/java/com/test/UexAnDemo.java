/*
 * Shares text or images with another app through an Android send intent, aimed at a given package
 * and activity or shown in a chooser. getShare reads indices 0 to 4 as package, activity, app
 * name, title and text, index 5 as the type, and index 6 as a JSON path list when the type is "1".
 * Local paths are shared at once. If any path is http(s), each path is downloaded on its own
 * thread. showShare counts finished downloads under the instance lock and shares the stored images
 * once every path is counted.
 */
package main.java.com.test;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.zywx.wbpalmstar.engine.EBrowserView;
import org.zywx.wbpalmstar.engine.universalex.EUExBase;

public class UexAnDemo extends EUExBase {
	 public static UexAnDemo demo;

	/**
	 * Returns the instance stored by the latest constructor call, or null if none has been built.
	 */
	public static UexAnDemo getInstance() {
		return demo;
	}
	@Override
	protected boolean clean() {
		return true;
	}

	String url = "http://img.zcool.cn/community/0142135541fe180000019ae9b8cf86.jpg@1280w_1l_2o_100sh.png";
	/**
	 * Static, so shared by all instances, while list and bitmaps belong to each instance.
	 */
	private static int shareCount = 0;
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/* 目前只支持文字和图片 */
	public static  int TEXT = 0;// 纯文本
	public static  int DRAWABLE = 1;// 本地图片
	public static  int HTML = 2;// 网络图片

	public Context context;

	public Context getContext() {
		return context;
	}

	public UexAnDemo(Context context, EBrowserView eBrowserView) {
		super(context, eBrowserView);
		this.demo = this;
		this.context = mContext;
		list = new ArrayList<String>();
	}
	/**
	 * Keeps the getShare arguments so showShare can pass them on after the downloads finish.
	 */
	String [] strings;
	private List<String> list;

	public void getShare(String[] parm) {
		 strings = parm;
		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		boolean iscontiansimg = false;//如果type==1  是否包含网络路径
		if("1".equals(parm[5])){
			list.clear();
			// Replaces the list with one parsed from a JSON string array, e.g. ["/sdcard/a.jpg"].
			list = new Gson().fromJson(parm[6], new TypeToken<List<String>>(){}.getType());
			for (String string : list) {
				// One http or https path is enough to send the whole list down the download
				// branch.
				if(string.matches("https?://.*")){
					iscontiansimg = true;
					break;
				}
			}
			if(iscontiansimg){
				// 每次分享重新计数
				synchronized (this) {
					shareCount = 0;
					bitmaps.clear();
				}
				for (final String path : list) {
					Log.d("test", "true");
					// 下载图片，再分享
					new Thread(new Runnable() {
						@Override
						public void run() {
							getShareBitmap(path);
						}
					}).start();
					
				}
			}else{
				for (String path : list) {
					imageUris.add(Uri.fromFile(new File(path)));
				}
				shareMsg(parm[0], parm[1], parm[2], parm[3], parm[4], parm[5], imageUris);
			}
		}else{
			shareMsg(parm[0], parm[1], parm[2], parm[3], parm[4], parm[5], imageUris);
		}	
	}
	/**
	 * 按包名、类名分享文字或图片；包名为空时弹出选择器
	 * @param packName
	 * @param actionName
	 * @param appName
	 * @param title
	 * @param text
	 * @param type
	 * @param imageUris
	 */
	@SuppressLint("NewApi")
	private void shareMsg(String packName, String actionName,
			String appName, String title, String text, String type,
			ArrayList<Uri> imageUris) {
		// An empty package name skips the install check and leads to a chooser below.
		if (packName.isEmpty() || isAvilible(context, packName)) {
			Intent intent = new Intent();
			// Uses SEND_MULTIPLE whenever any Uri is present, whatever the type.
			if (imageUris.size() > 0) {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			} else {
				intent.setAction(Intent.ACTION_SEND);
			}
			if ("0".equals(type)) {
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, text);
			} else if ("1".equals(type)) {
				intent.setType("image/*");
				intent.putExtra(Intent.EXTRA_STREAM, imageUris);
			}
			if ("朋友圈".equals(appName)) {
				intent.putExtra("Kdescription", text);
			}
			if ("QQ空间".equals(appName)) {
				intent.putExtra("sms_body", text);
			}
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!packName.isEmpty()) {
				intent.setComponent(new ComponentName(packName, actionName));
				context.startActivity(intent);
			} else {
				context.startActivity(Intent.createChooser(intent, title));
			}
		} else {
			// 下载线程里也能提示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "请先安装" + appName, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public Bitmap getShareBitmap(String path) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			// Other response codes leave bitmap null but still count as finished in showShare.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
				Log.d("test", bitmap.toString());
			}
			conn.disconnect();
			showShare(bitmap);
		} catch (Exception e) {
			Log.d("test", e.getLocalizedMessage());
			e.printStackTrace();
			bitmap = null;
			// Failures must still reach showShare, or shareCount never reaches the list size.
			showShare(bitmap);
		}
		return bitmap;
	}

	private synchronized void showShare(Bitmap bitmap) {
		shareCount++;
		if(bitmap!=null){
			bitmaps.add(bitmap);
		}
		Log.d("test", shareCount + "--" + bitmaps.size());
		// Example: three paths with one failed download give a count of 3 and two bitmaps, so two
		// images are shared.
		if (shareCount == list.size()) {
			Log.d("test", "下载完成");
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			for (Bitmap bmp : bitmaps) {
				// insertImage saves the bitmap to the media store and returns its Uri as a string.
				Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(
						context.getContentResolver(), bmp, null, null));
				imageUris.add(uri);
			}
			shareMsg(strings[0], strings[1],
					strings[2],strings[3]
					, strings[4], strings[5],
					imageUris);
		}
	}
	/**
	 * Scans all installed packages, comparing names case-insensitively.
	 */
	public boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

}
