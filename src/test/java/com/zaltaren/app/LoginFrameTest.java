package com.zaltaren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltaren.TestPlatform;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoginFrameTest {

	@TempDir
	Path dir;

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
		assertFalse(new String(Files.readAllBytes(dir.resolve("run\\config.xml")), "UTF-8").contains("demo123"));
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
		init.doClick();
		assertTrue(find(frame, JLabel.class, "失败！") != null);
	}
}
