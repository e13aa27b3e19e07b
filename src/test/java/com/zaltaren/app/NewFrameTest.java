/*
 * Opens one NewFrame for all tests, against a platform and a fake printer bound to the IP that
 * config stores as the money IP. It then checks the box-opening bytes, minimising without a system
 * tray, and the startup notices.
 */
package com.zaltaren.app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.zaltaren.TestPlatform;

import java.awt.SystemTray;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewFrameTest {

	@TempDir
	static Path dir;

	static TestPlatform platform;

	static TestPlatform.Printer drawer;

	static NewFrame frame;

	@BeforeAll
	static void openMainWindow() throws Exception {
		platform = new TestPlatform();
		platform.config(dir);
		drawer = new TestPlatform.Printer("127.0.0.24");
		frame = new NewFrame();
	}

	@Test
	void openTheBoxSendsDrawerKick() throws Exception {
		frame.openTheBox();
		assertArrayEquals(new byte[] { 27, 'p', 0, '<', '<' }, drawer.received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	void minimiseWithoutTrayKeepsWindow() {
		assumeFalse(SystemTray.isSupported());
		frame.setVisible(true);

		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED));
		assertTrue(frame.isVisible());
	}

	@Test
	void serviceAndAutoNoticesArePosted() throws Exception {
		BlockingQueue<String> notices = platform.requests("/notice");
		HashSet<String> got = new HashSet<String>();
		// The two notices come from separate threads in no fixed order, so they are compared as a
		// set; a poll that times out adds null and fails the check.
		got.add(notices.poll(10, TimeUnit.SECONDS));
		got.add(notices.poll(10, TimeUnit.SECONDS));
		assertEquals(new HashSet<String>(Arrays.asList("acount=demo&type=service", "acount=demo&type=auto")), got);
	}
}
