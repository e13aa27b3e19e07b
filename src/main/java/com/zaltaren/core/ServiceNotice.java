/*
 * Posts one type=service notice for the first stored account and then ends, ignoring the reply and
 * any failure.
 */
package com.zaltaren.core;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.common.HttpRequest;
import com.zaltaren.common.XmlManager;

/**
 * 通知服务器：打印服务已启动
 */
public class ServiceNotice extends Thread {

	@Override
	public void run() {
		LoginBean api = XmlManager.readXml().get(0);
		HttpRequest.sendPost(api.getNoticeUrl(), "acount=" + HttpRequest.encode(api.getUsername()) + "&type=service");
	}
}
