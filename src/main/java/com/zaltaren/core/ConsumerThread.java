/*
 * Sends locally stored print jobs to network printers. When its queue is empty it loads rows from
 * the source table in id order, then takes one job per pass and writes its text to port 9100 at
 * the job's IP. The row is deleted only after a successful write.
 */
package com.zaltaren.core;

import com.zaltaren.bean.PrintDataBean;
import com.zaltaren.common.JDBCPoolUtils;
import com.zaltaren.common.Message;
import com.zaltaren.common.PrinterUtil;

import java.awt.TextArea;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.BeanListHandler;

/**
 * 消费打印线程：取出本地数据库的打印数据，发送到打印机
 */
public class ConsumerThread extends Thread {

	private BlockingQueue<PrintDataBean> queue;
	private TextArea msg;
	private QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());

	public ConsumerThread(BlockingQueue<PrintDataBean> q, TextArea m) {
		this.queue = q;
		this.msg = m;
	}

	@Override
	public void run() {
		while (true) {
			// Loading only into an empty queue keeps rows that are still queued from being added
			// twice. A failed job is no longer queued, so with jobs 7 and 8 and 8's printer down,
			// the next load after 7 prints finds only 8.
			if (queue.isEmpty()) {
				loadData();
			}
			PrintDataBean data = queue.poll();
			if (data == null) {
				waitFor(1000);
			} else if (!print(data)) {
				// 打印失败的数据留在数据库，下一轮再打印
				waitFor(5000);
			}
		}
	}

	/**
	 * 数据库中的打印数据压入队列
	 */
	private void loadData() {
		try {
			List<PrintDataBean> list = qruner.query("SELECT id, print_ip, content FROM source ORDER BY id",
					new BeanListHandler<PrintDataBean>(PrintDataBean.class));
			for (PrintDataBean data : list) {
				// offer fails once a bounded queue is full; the remaining rows stay stored for a
				// later load.
				if (!queue.offer(data)) {
					msg.append(Message.FailToPutPrintData);
					break;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 打印一条数据，成功后从数据库删除
	 */
	private boolean print(PrintDataBean data) {
		msg.append(Message.Printing);
		if (!PrinterUtil.isPrintable(data.getPrint_ip())) {
			msg.append(Message.PrinterError);
			return false;
		}
		try (Socket client = new Socket()) {
			// The 1000 ms connect timeout limits how long an unreachable printer holds up the
			// loop.
			client.connect(new InetSocketAddress(data.getPrint_ip(), 9100), 1000);
			OutputStream out = client.getOutputStream();
			out.write(data.getContent().getBytes("GBK"));
			// 切纸
			out.write(new byte[] { 29, 'V', 1 });
			out.flush();
		} catch (IOException e) {
			msg.append(Message.PrintFail);
			return false;
		}
		msg.append(Message.PrintSuccess);
		try {
			qruner.update("DELETE FROM source WHERE id = ?", data.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	private void waitFor(long millis) {
		try {
			sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
