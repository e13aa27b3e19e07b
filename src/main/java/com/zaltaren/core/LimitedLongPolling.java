/*
 * Runs forever on the calling thread. Each pass posts the account to the data API, parses the XML
 * reply, stores each child element's ip and content as a row in source, and posts that element's
 * id to the delete API. Errors are shown in the text area and retried after 5 s.
 */
package com.zaltaren.core;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.common.HttpRequest;
import com.zaltaren.common.JDBCPoolUtils;
import com.zaltaren.common.Message;
import com.zaltaren.common.XmlManager;

import java.awt.TextArea;
import java.io.IOException;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.dbutils.QueryRunner;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 长轮询获取打印数据，存入本地数据库
 */
public class LimitedLongPolling {

	public static void getMNS(TextArea msg) {
		LoginBean api = XmlManager.readXml().get(0);
		QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());
		SAXBuilder builder = new SAXBuilder();
		// 远程数据不解析外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		while (true) {
			String result = HttpRequest.sendPost(api.getDataApi(), "acount=" + HttpRequest.encode(api.getUsername()));
			// sendPost gives an empty string for a connection failure, an HTTP error status and an
			// empty reply body, so all of these are shown as unreachable.
			if (result.equals("")) {
				msg.append(Message.UnreachRemoteServer);
				waitFor(5000);
				continue;
			}
			try {
				List<Element> list = builder.build(new StringReader(result)).getRootElement().getChildren();
				// An insert failure jumps to the catch before this id's delete is posted, and the
				// rest of the reply is skipped; the reply to each delete post is not checked.
				for (Element e : list) {
					// 先存入数据库，再通知服务器删除
					qruner.update("INSERT INTO source (print_ip, content) VALUES (?, ?)", e.getChildText("ip"),
							e.getChildText("content"));
					HttpRequest.sendPost(api.getDeleteApi(), "id=" + e.getChildText("id"));
				}
				if (list.size() > 0) {
					msg.append(Message.SuccessToGetPrintData);
				}
			} catch (JDOMException | IOException | SQLException e) {
				e.printStackTrace();
				msg.append(Message.FailToGetPrintData);
				waitFor(5000);
			}
		}
	}

	private static void waitFor(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
