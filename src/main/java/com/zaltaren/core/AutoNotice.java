/*
 * Reads the first stored account once, then posts a type=auto notice every 60 s and ignores each
 * reply. An interrupt during the sleep ends the thread.
 */
package com.zaltaren.core;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.common.HttpRequest;
import com.zaltaren.common.XmlManager;

/**
 * 每60秒通知服务器：打印服务仍在运行
 */
public class AutoNotice extends Thread {

	@Override
	public void run() {
		LoginBean api = XmlManager.readXml().get(0);
		while (true) {
			HttpRequest.sendPost(api.getNoticeUrl(), "acount=" + HttpRequest.encode(api.getUsername()) + "&type=auto");
			try {
				sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
