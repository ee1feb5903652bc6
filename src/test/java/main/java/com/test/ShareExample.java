/*
 * Runs the plugin's share path by hand from the command line. A Robolectric activity is built, and
 * the JSON array in the system property "share" is parsed into the seven getShare arguments.
 * UexAnDemoTest.share then makes the call and waits for the result. The output is the started
 * Intent with its extras, or the latest Toast text when no activity started.
 */
package main.java.com.test;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 示例：代替引擎创建插件，以 -Dshare 的七个参数调用 getShare，打印启动的 Intent 或 Toast
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
	@Test
	public void share() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Intent intent = UexAnDemoTest.share(activity, new Gson().fromJson(System.getProperty("share"), String[].class));
		System.out.println(intent == null ? "Toast: " + ShadowToast.getTextOfLatestToast() : intent + " " + intent.getExtras());
		// For a chooser, the actual send Intent travels inside EXTRA_INTENT, so it is unwrapped
		// and printed as well.
		Intent wrapped = intent == null ? null : intent.getParcelableExtra(Intent.EXTRA_INTENT);
		if (wrapped != null) {
			System.out.println(wrapped + " " + wrapped.getExtras());
		}
	}
}
