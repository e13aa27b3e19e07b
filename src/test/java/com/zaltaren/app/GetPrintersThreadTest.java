/*
 * Tests fetching the printer list, caching it as printer.xml, and the printer status check that
 * follows. A thread with an empty body is passed as the check, so a test can tell from its state
 * whether it was started.
 */
package com.zaltaren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltaren.TestPlatform;
import com.zaltaren.bean.LoginBean;
import com.zaltaren.bean.PrinterBean;
import com.zaltaren.common.Message;
import com.zaltaren.common.SavePrintersOnLoacation;
import com.zaltaren.common.XmlManager;

import java.awt.TextArea;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTextPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GetPrintersThreadTest {

	@TempDir
	Path dir;

	private TextArea msg = new TextArea();

	@Test
	void fetchedPrintersAreSavedAndCheckStarts() throws Exception {
		TestPlatform platform = new TestPlatform();
		platform.config(dir);
		platform.replies("/printers").add("<printers><printer><name>前台</name><ip>127.0.0.21</ip></printer>"
				+ "<printer><name>厨房</name><ip>127.0.0.22</ip></printer></printers>");
		Thread check = new Thread(() -> { });

		new GetPrintersThread(msg, check).run();
		// On a system whose separator is not a backslash, this name is a single file inside dir,
		// where the program's joined path lands.
		String xml = new String(Files.readAllBytes(dir.resolve("run\\printer.xml")), "UTF-8");
		assertTrue(xml.contains("<name>前台</name>") && xml.contains("<ip>127.0.0.21</ip>"), xml);
		assertTrue(xml.contains("<name>厨房</name>") && xml.contains("<ip>127.0.0.22</ip>"), xml);
		assertTrue(check.getState() != Thread.State.NEW);
		assertTrue(msg.getText().contains(Message.StartToCheckPrinter));
	}

	@Test
	void unreachableApiSaysFailure() throws Exception {
		LoginBean api = new TestPlatform().config(dir);
		// Port 1 on loopback is expected to have no listener, so the request fails and sendPost
		// returns an empty string.
		api.setPrinterApi("http://127.0.0.1:1/printers");
		XmlManager.saveXml(Collections.singletonList(api));
		Thread check = new Thread(() -> { });

		new GetPrintersThread(msg, check).run();
		assertEquals("获取打印数据失败！\n", msg.getText());
		// State NEW means the check was never started.
		assertEquals(Thread.State.NEW, check.getState());
	}

	@Test
	void checkShowsPrintersNormalOrErrorWithoutTray() throws Exception {
		System.setProperty("user.dir", dir.resolve("run").toString());
		// Only the first IP gets a listener, so one printer should show as normal and the other as
		// error.
		new TestPlatform.Printer("127.0.0.21");
		PrinterBean printer = new PrinterBean();
		printer.setPrint_name("前台");
		printer.setPrint_ip("127.0.0.21");
		PrinterBean down = new PrinterBean();
		down.setPrint_name("吧台");
		down.setPrint_ip("127.0.0.25");
		JTextPane pane = new JTextPane();

		new SavePrintersOnLoacation(Arrays.asList(printer, down), msg,
				new Thread(new CheckLocationPrinterThread(msg, pane, null))).BuildXMLDoc();
		TestPlatform.await(() -> pane.getText().contains("前台(127.0.0.21)--------正常\n吧台(127.0.0.25)--------错误"));
	}

	@Test
	void missingCacheIsReportedWithoutSpinning() throws Exception {
		System.setProperty("user.dir", dir.resolve("run").toString());
		Thread check = new Thread(new CheckLocationPrinterThread(msg, new JTextPane(), null));
		check.setDaemon(true);

		check.start();
		// After a second the message must appear exactly once; a check that kept retrying would
		// have appended it again and failed the equality.
		Thread.sleep(1000);
		assertEquals(Message.PrinterXMLNotFount, msg.getText());
	}
}
