/*
 * Robolectric tests for UexAnDemo.getShare. Every test goes through the static share helper, which
 * installs a fake com.tencent.mm package, calls getShare with seven arguments and then polls the
 * main looper until an activity starts or a toast appears. The tests check the resulting Intent's
 * action, type, extras and component. The last test serves PNG bytes from a local HttpServer to
 * drive the download path.
 */
package main.java.com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

@RunWith(RobolectricTestRunner.class)
public class UexAnDemoTest {
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Fixes the second, fourth and fifth arguments to "Share", "Title" and "Hello", so tests vary
	 * only the package, app name, type and path list.
	 */
	private Intent share(String packName, String appName, String type, String paths) throws Exception {
		return share(activity, new String[] {packName, "Share", appName, "Title", "Hello", type, paths});
	}

	// 装好微信，页面调用 getShare，等到启动的 Intent（返回）或 Toast
	static Intent share(Activity activity, String[] parm) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		// Only this package counts as installed, so any other name, such as com.qzone, leads to
		// the "not installed" toast, which ends with the app name argument.
		shadowOf(activity.getPackageManager()).installPackage(info);
		new UexAnDemo(activity, new EBrowserView()).getShare(parm);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Downloads finish on another thread and post back, so the loop idles the main looper up
		// to 100 times at 100 ms each (about 10 s). It stops as soon as an Intent is started or
		// any toast has been shown.
		for (int i = 0; intent == null && ShadowToast.shownToastCount() == 0 && i < 100; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// Null means no activity was started within the wait.
		return intent;
	}

	@Test
	public void sharesTextToInstalledApp() throws Exception {
		Intent intent = share("com.tencent.mm", "QQ空间", "0", "");
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Hello", intent.getStringExtra("sms_body"));
		assertEquals("Title", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The component is the package argument plus the second argument, "Share", used as the
		// class name.
		assertEquals("com.tencent.mm/Share", intent.getComponent().flattenToShortString());
		// The flags must equal NEW_TASK exactly, so no other flag may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
	}

	@Test
	public void emptyPackageOpensChooser() throws Exception {
		// An empty package name makes getShare wrap the send Intent in a chooser titled with the
		// title argument.
		Intent chooser = share("", "", "0", "");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Title", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Hello", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void missingAppShowsToast() throws Exception {
		assertNull(share("com.qzone", "QQ空间", "0", ""));
		assertEquals("请先安装QQ空间", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharesLocalImages() throws Exception {
		Intent intent = share("com.tencent.mm", "朋友圈", "1", "[\"/sdcard/a.png\",\"/sdcard/b.png\"]");
		assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
		assertEquals("image/*", intent.getType());
		assertEquals(Arrays.asList(Uri.fromFile(new File("/sdcard/a.png")), Uri.fromFile(new File("/sdcard/b.png"))),
				intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		assertEquals("Hello", intent.getStringExtra("Kdescription"));
	}

	@Test
	public void sharesDownloadedImagesOnceAllAreIn() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The body is a 4x4 PNG.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		String url = "\"http://127.0.0.1:" + server.getAddress().getPort() + "/a.png\"";
		// b.png 下载失败，分享另两张
		Intent intent = share("com.tencent.mm", "微信", "1", "[" + url + "," + url.replace('a', 'b') + "," + url + "]");
		// Only one activity is started after all the downloads, not one per image.
		assertNull(shadowOf(activity).getNextStartedActivity());
		List<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Three URLs go in and /b.png has no handler, so two images remain.
		assertEquals(2, uris.size());
		// Downloaded images come back as content Uris with the media authority, not file Uris.
		assertEquals("media", uris.get(1).getAuthority());
		// https 地址也去下载，不当作本地文件
		assertEquals(Intent.ACTION_SEND, share("com.tencent.mm", "微信", "1", "[\"https://127.0.0.1:1/a.png\"]").getAction());
		// 下载线程里提示未安装
		assertNull(share("com.qzone", "QQ空间", "1", "[" + url + "]"));
		// The toast is still shown when the check runs on the download path.
		assertEquals("请先安装QQ空间", ShadowToast.getTextOfLatestToast());
		server.stop(0);
	}
}
