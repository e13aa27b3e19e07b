/*
 * Runs an endless polling loop that reloads the printer list from printer.xml in the working
 * directory, probes each distinct IP once on a cached thread pool, and repaints a styled text pane
 * with one line per printer. Each probe task writes its result into the status of every printer in
 * the shared printers list that has the matching IP, so the display must wait until every future
 * has been waited on, which run does with get. A missing, unparsable or empty file makes the loop
 * wait three seconds and retry, and a full pass ends with a five-second pause.
 */
package com.zaltaren.app;

import com.zaltaren.bean.PrinterBean;
import com.zaltaren.common.PrinterUtil;

import java.awt.Color;
import java.awt.TextArea;
import java.awt.TrayIcon;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JTextPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * 定时检测本地打印机状态
 */
public class CheckLocationPrinterThread implements Runnable {

	/**
	 * Log area for file, parse and display errors, appended to from the polling thread.
	 */
	private TextArea msg;

	private JTextPane showPrinterInfoArea;

	/**
	 * May be null, in which case showOnScreen skips the tray popup for failing printers.
	 */
	private TrayIcon trayIcon;

	/**
	 * One pool serves every pass; it reuses idle workers, so a pass needs no more threads than it
	 * has distinct IPs.
	 */
	private ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Replaced wholesale at the start of each pass; the probe tasks read it and set status on its
	 * elements in place.
	 */
	private List<PrinterBean> printers = null;

	public CheckLocationPrinterThread(TextArea m, JTextPane showText, TrayIcon t) {
		this.showPrinterInfoArea = showText;
		this.msg = m;
		this.trayIcon = t;
	}

	@Override
	public void run() {

		// The loop has no exit; an interrupted sleep is only printed and polling goes on.
		while (true) {
			try {
				printers = ReadPrintersXml();
			} catch (JDOMException e) {
				msg.append("本地打印机缓存解析错误！！！\n");
				// Nulled so the empty check below skips this pass rather than probing the previous
				// pass's list.
				printers = null;
			} catch (IOException e) {
				msg.append("本地打印机缓存不存在！！！\n");
				printers = null;
			}

			if (printers == null || printers.size() == 0) {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// Printers sharing an IP share one map entry, so three printers on one IP cost a
			// single isPrintable call.
			Map<String, List<PrinterBean>> printerList = groupByIp(printers);
			List<Future> resultList = new ArrayList<Future>();

			for (Map.Entry<String, List<PrinterBean>> entry : printerList.entrySet()) {
				// Final copy so the anonymous task can capture this entry's IP.
				final String checkIp = entry.getKey();
				Future f = threadPool.submit(new Runnable() {

					public void run() {
						String wokerName = Thread.currentThread().getName();
						System.out.println("检测工人" + wokerName + "在检测：" + checkIp);
						boolean checkResult = PrinterUtil.isPrintable(checkIp);
						// Scans the whole list rather than the group, setting the same result on
						// every printer with this IP.
						for (int step = 0; step < printers.size(); step++) {
							if (printers.get(step).getPrint_ip().equals(checkIp)) {
								printers.get(step).setStatus(checkResult);
							}

						}
					}
				});
				resultList.add(f);
			}
			try {
				// get blocks until each task ends; a Runnable's future yields null, so a line
				// reads like false=null=true or true=null=true.
				for (Future<Object> fs : resultList) {
					System.out.println(fs.isDone() + "=" + fs.get() + "=" + fs.isDone());
				}

				// Reached only after every get returned, so each status comes from this pass; an
				// ExecutionException or interrupt skips both the display and the pause.
				showOnScreen(printers);

				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 打印机状态显示在屏幕上
	 * 
	 * @param PrinterInfos
	 */
	private void showOnScreen(List<PrinterBean> PrinterInfos) {
		String showText;
		// Clearing first makes each call redraw the full list instead of appending to the last
		// one.
		showPrinterInfoArea.setText("");
		/************************************
		 * 设置样式
		 ***********************************/
		Style def = showPrinterInfoArea.getStyledDocument().addStyle(null, null);
		// 設置為verdana字體
		StyleConstants.setFontFamily(def, "verdana");
		// 設置字型為12號
		StyleConstants.setFontSize(def, 12);
		// 以樣式def為基礎建立新樣式normal
		Style normal = showPrinterInfoArea.addStyle("normal", def);
		// Inherits the verdana 12 setting from normal and overrides only the foreground colour.
		Style s = showPrinterInfoArea.addStyle("red", normal);
		StyleConstants.setForeground(s, Color.RED);

		showPrinterInfoArea.setParagraphAttributes(normal, true);

		for (PrinterBean printInfo : PrinterInfos) {
			try {
				AttributeSet style = null;
				if (printInfo.isStatus()) {
					// 打印机状态正常,使用默认样式
					style = showPrinterInfoArea.getStyle("normal");
					showText = printInfo.getPrint_name() + "(" + printInfo.getPrint_ip() + ")--------" + "正常" + "\n";
				} else {

					// 没有托盘图标时不弹提示
					if (trayIcon != null) {
						// Raised once per failing printer on every pass, so a printer that stays
						// down pops up every few seconds.
						trayIcon.displayMessage("打印机连接失败", printInfo.getPrint_name() + "打印机连接失败，请检查。", TrayIcon.MessageType.ERROR);
					}
					// 打印机状态异常，显示红色
					style = showPrinterInfoArea.getStyle("red");
					showText = printInfo.getPrint_name() + "(" + printInfo.getPrint_ip() + ")--------" + "错误" + "\n";
				}
				// Appending at the current end keeps the file's printer order on screen.
				showPrinterInfoArea.getDocument().insertString(showPrinterInfoArea.getDocument().getLength(), showText,
						style);

			} catch (BadLocationException e) {
				msg.append("打印机状态显示错误！！！\n");
			}
		}

	}

	/**
	 * 将同一ip的打印机聚集在一起
	 * 
	 * @return
	 */

	private Map<String, List<PrinterBean>> groupByIp(List<PrinterBean> source) {

		// A HashMap, so groups are probed in hash order rather than file order; the display order
		// is unaffected.
		Map<String, List<PrinterBean>> result = new HashMap<String, List<PrinterBean>>();

		for (PrinterBean tmpData : source) {
			String ip = tmpData.getPrint_ip();
			// Second and later printers with an IP join the first one's list; a null IP also
			// becomes a key, since HashMap allows it.
			if (result.containsKey(ip)) {
				List<PrinterBean> tmp = result.get(ip);
				tmp.add(tmpData);
				result.remove(ip);
				result.put(ip, tmp);
			} else {
				List<PrinterBean> tmp = new ArrayList<PrinterBean>();
				tmp.add(tmpData);
				result.put(ip, tmp);
			}
		}
		return result;
	}

	/********************************************************************
	 * 
	 * 读取本地printer.xml,返回打印机列表
	 *
	 ********************************************************************/

	private List<PrinterBean> ReadPrintersXml() throws JDOMException, IOException {

		List<PrinterBean> printers = new ArrayList<PrinterBean>();

		SAXBuilder builder = new SAXBuilder(); // 实例化SAXBuilder()
		// Path is the working directory plus a backslash and the file name; a missing file throws
		// IOException, which run reports.
		Document document = builder.build(new File(System.getProperty("user.dir") + "\\" + "printer.xml")); // 实例化Document类
		Element root = document.getRootElement(); // 获得根标签

		/* 取出根标签下面所有的子标签 */
		List<Element> list = root.getChildren();

		/* 遍历 list子标签直到结束为止 */
		for (Element e : list) {
			PrinterBean printer = new PrinterBean();
			// getChildText gives null for an absent child, so name or ip can be null here.
			printer.setPrint_name(e.getChildText("name"));
			printer.setPrint_ip(e.getChildText("ip"));

			printers.add(printer);

		}
		return printers;

	}

}
