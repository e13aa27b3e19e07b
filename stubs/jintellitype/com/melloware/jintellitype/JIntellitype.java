/*
 * 替身（stand-in）：JIntellitype 的全局热键需要 Windows。此替身在本程序的任何窗口中
 * 监听按键（AWTEventListener），按下已注册的键时以其标识通知监听者。
 */
package com.melloware.jintellitype;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JIntellitype {

	private static JIntellitype instance;

	// 每项为 {标识, 修饰键, 键码}
	private final List<int[]> hotKeys = new CopyOnWriteArrayList<int[]>();
	private final List<HotkeyListener> listeners = new CopyOnWriteArrayList<HotkeyListener>();

	private JIntellitype() {
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			@Override
			public void eventDispatched(AWTEvent event) {
				KeyEvent e = (KeyEvent) event;
				if (e.getID() != KeyEvent.KEY_PRESSED) {
					return;
				}
				// 修饰键按 JIntellitype 的取值：ALT 1，CONTROL 2，SHIFT 4，WIN 8
				int modifier = (e.isAltDown() ? 1 : 0) | (e.isControlDown() ? 2 : 0) | (e.isShiftDown() ? 4 : 0)
						| (e.isMetaDown() ? 8 : 0);
				for (int[] hotKey : hotKeys) {
					// Unlike a Windows hotkey, which the system keeps from the focused window, the
					// matching key event here still reaches that component.
					if (hotKey[1] == modifier && hotKey[2] == e.getKeyCode()) {
						for (HotkeyListener listener : listeners) {
							listener.onHotKey(hotKey[0]);
						}
					}
				}
			}
		}, AWTEvent.KEY_EVENT_MASK);
	}

	public static synchronized JIntellitype getInstance() {
		if (instance == null) {
			instance = new JIntellitype();
		}
		return instance;
	}

	public void registerHotKey(int identifier, int modifier, int keycode) {
		hotKeys.add(new int[] { identifier, modifier, keycode });
	}

	public void addHotKeyListener(HotkeyListener listener) {
		listeners.add(listener);
	}
}
