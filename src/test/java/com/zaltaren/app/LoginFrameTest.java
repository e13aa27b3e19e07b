/*
 * Drives LoginFrame through its Swing components against TestPlatform: filling in a remembered
 * account, posting the login form when the config cannot be written, and deleting runtime.db.
 */
package com.zaltaren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltaren.TestPlatform;
import com.zaltaren.common.Message;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginFrameTest {

	@TempDir
	Path dir;

	/**
	 * Returns the first direct child of the content pane that has the given type and whose label
	 * or button text equals text, or any child of that type when text is null. Nested components
	 * are not searched.
	 */
	private static <T> T find(LoginFrame frame, Class<T> type, String text) {
		for (Component c : frame.getContentPane().getComponents()) {
			String shown = c instanceof JLabel ? ((JLabel) c).getText()
					: c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
			if (type.isInstance(c) && (text == null || text.equals(shown))) {
				return type.cast(c);
			}
		}
		return null;
	}

	@Test
	void rememberedAccountIsFilledAndStoredEncoded() throws Exception {
		new TestPlatform().config(dir);

		LoginFrame frame = new LoginFrame();
		assertEquals("demo", find(frame, JTextField.class, null).getText());
		assertEquals("demo123", new String(find(frame, JPasswordField.class, null).getPassword()));
		assertTrue(find(frame, JCheckBox.class, null).isSelected());
		// The config file on disk must not contain the password as plain text.
		assertFalse(new String(Files.readAllBytes(dir.resolve("run\\config.xml")), "UTF-8").contains("demo123"));
	}

	@Test
	void loginSendsEncodedFormAndStaysWhenConfigCannotBeSaved() throws Exception {
		TestPlatform platform = new TestPlatform();
		// Sending HTTP through a proxy at the platform makes the frame's login request reach it
		// wherever the login URL points. replaceAll keeps what follows the last colon, so a URL
		// ending in :5123 gives 5123.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", platform.url("").replaceAll(".*:", ""));
		platform.replies("/Company/index.php/Index/login").add("<root><login><errorCode>1</errorCode>"
				+ "<printer_list_api>" + platform.url("/printers") + "</printer_list_api></login></root>");
		// 配置文件所在的目录不存在，写不进去
		System.setProperty("user.dir", dir.resolve("missing").resolve("run").toString());
		LoginFrame frame = new LoginFrame();
		find(frame, JTextField.class, null).setText("demo");
		// The plus sign and ampersand show whether the password is URL-encoded in the form.
		find(frame, JPasswordField.class, null).setText("a+b&c");

		find(frame, AbstractButton.class, "登陆打印系统").doClick();
		assertEquals("acount=demo&pwd=a%2Bb%26c",
				platform.requests("/Company/index.php/Index/login").poll(10, TimeUnit.SECONDS));
		TestPlatform.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && Message.ConfigSaveFailed
						.equals(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage())) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	void initialiseDeletesRuntimeDb() throws Exception {
		System.setProperty("user.dir", dir.resolve("run").toString());
		File db = new File("runtime.db");
		db.createNewFile();
		LoginFrame frame = new LoginFrame();
		AbstractButton init = find(frame, AbstractButton.class, "初始化打印程序");

		init.doClick();
		assertFalse(db.exists());
		assertTrue(find(frame, JLabel.class, "成功！") != null);
		// With the file already gone, a second click must show the failure label.
		init.doClick();
		assertTrue(find(frame, JLabel.class, "失败！") != null);
	}
}
