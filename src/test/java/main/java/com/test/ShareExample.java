package main.java.com.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * 示例：代替引擎创建插件，以 -Dshare 的七个参数调用 getShare，打印启动的 Intent 或 Toast
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
	@Test
	public void share() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (System.getProperty("installed") != null) {
			PackageInfo info = new PackageInfo();
			info.packageName = System.getProperty("installed");
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		new UexAnDemo(activity, new EBrowserView()).getShare(new Gson().fromJson(System.getProperty("share"), String[].class));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// 网络图片下载完才分享
		for (int i = 0; intent == null && ShadowToast.getLatestToast() == null && i < 100; i++) {
			Thread.sleep(100);
			intent = shadowOf(activity).getNextStartedActivity();
		}
		if (intent == null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println(intent + " " + intent.getExtras());
		Intent wrapped = intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (wrapped != null) {
			System.out.println(wrapped + " " + wrapped.getExtras());
		}
	}
}
