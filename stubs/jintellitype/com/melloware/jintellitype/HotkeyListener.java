/*
 * 替身（stand-in）：JIntellitype 的热键监听接口。真正的库只能在 Windows 上运行。
 */
package com.melloware.jintellitype;

public interface HotkeyListener {

	void onHotKey(int identifier);
}
