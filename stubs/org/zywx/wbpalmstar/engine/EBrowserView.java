// 引擎的替身：真正的 EBrowserView 是引擎中显示页面的视图，这里只需要一个可传入的对象
package org.zywx.wbpalmstar.engine;

public class EBrowserView {
}
