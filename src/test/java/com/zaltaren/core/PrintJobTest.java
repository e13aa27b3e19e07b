/*
 * Runs the long poll and the consumer thread together against TestPlatform to follow a job from
 * the data API to a fake printer. It also checks that a reply which is not XML is never
 * acknowledged.
 */
package com.zaltaren.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltaren.TestPlatform;
import com.zaltaren.bean.PrintDataBean;
import com.zaltaren.common.DatabaseUtil;
import com.zaltaren.common.JDBCPoolUtils;
import com.zaltaren.common.Message;

import java.awt.TextArea;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ColumnListHandler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrintJobTest {

	@TempDir
	Path dir;

	private TextArea msg = new TextArea();

	@Test
	void jobIsPrintedAcknowledgedAndDeletedButDownPrinterKeepsIt() throws Exception {
		TestPlatform platform = new TestPlatform();
		platform.config(dir);
		TestPlatform.Printer printer = new TestPlatform.Printer("127.0.0.22");
		// Job 7 goes to a listening fake printer; job 8's IP has no listener, so it can be fetched
		// but not printed.
		platform.replies("/data").add("<data><print><id>7</id><ip>127.0.0.22</ip><content>宫保鸡丁 x1\n</content></print>"
				+ "<print><id>8</id><ip>127.0.0.23</ip><content>吧台</content></print></data>");

		new DatabaseUtil().createTable();
		QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());
		// runtime.db is shared by the tests through the static pool, so earlier rows are cleared
		// first.
		qruner.update("DELETE FROM source");
		// 如 NewFrame：长轮询在自己的线程里，消费线程打印
		new Thread(() -> LimitedLongPolling.getMNS(msg)).start();
		new ConsumerThread(new LinkedBlockingQueue<PrintDataBean>(50), msg).start();
		byte[] printed = printer.received.poll(15, TimeUnit.SECONDS);
		byte[] text = "宫保鸡丁 x1\n".getBytes("GBK");
		byte[] expected = new byte[text.length + 3];
		System.arraycopy(text, 0, expected, 0, text.length);
		System.arraycopy(new byte[] { 29, 'V', 1 }, 0, expected, text.length, 3);
		assertArrayEquals(expected, printed);
		// No timeout is needed here: the /data body was recorded before its reply, and the print
		// proves that reply arrived.
		assertEquals("acount=demo", platform.requests("/data").poll());
		assertEquals("id=7", platform.requests("/delete").poll(5, TimeUnit.SECONDS));
		// Both ids are acknowledged, because the delete post follows storing the row, not printing
		// it.
		assertEquals("id=8", platform.requests("/delete").poll(5, TimeUnit.SECONDS));

		TestPlatform.await(() -> msg.getText().contains(Message.PrinterError));
		TestPlatform.await(() -> {
			List<String> left = qruner.query("SELECT print_ip FROM source", new ColumnListHandler<String>());
			return left.size() == 1 && left.get(0).equals("127.0.0.23");
		});
		assertTrue(msg.getText().contains(Message.PrintSuccess));
	}

	@Test
	void badReplyIsNotAcknowledged() throws Exception {
		TestPlatform platform = new TestPlatform();
		platform.config(dir);
		platform.replies("/data").add("不是XML");

		new Thread(() -> LimitedLongPolling.getMNS(msg)).start();
		TestPlatform.await(() -> msg.getText().contains(Message.FailToGetPrintData));
		// Polls without waiting, since the failure message is appended only after the parse has
		// failed, and no delete is posted for that reply.
		assertEquals(null, platform.requests("/delete").poll());
	}
}
