// 引擎的替身：只有插件用到的部分（构造方法、mContext、clean()）
package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;

import org.zywx.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {
	protected Context mContext;

	public EUExBase(Context context, EBrowserView eBrowserView) {
		mContext = context;
	}

	protected abstract boolean clean();
}
