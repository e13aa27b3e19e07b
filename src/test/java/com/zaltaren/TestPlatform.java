/*
 * Tests queue replies under a path before the code under test posts there, and read the recorded
 * bodies afterwards. Because a body is recorded before the handler waits, a test that has already
 * seen a reply take effect can poll requests without a timeout. config points the program's stored
 * account at this server, Printer stands in for a device on port 9100, and await retries a check
 * until it holds.
 */
package com.zaltaren;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.common.XmlManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 测试用打印平台：记录每个路径收到的表单，依次回复为该路径排入的数据；
 * 没有数据时等1秒后回复空数据（像长轮询）
 */
public class TestPlatform {

	private final HttpServer server;
	private final Map<String, BlockingQueue<String>> replies = new ConcurrentHashMap<String, BlockingQueue<String>>();
	private final Map<String, BlockingQueue<String>> requests = new ConcurrentHashMap<String, BlockingQueue<String>>();

	public TestPlatform() throws IOException {
		// Port 0 lets the system pick a free port on loopback; url reads it back, so every URL for
		// this server must come from url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool gives each request its own thread, so one handler's wait does not hold up
		// others, such as a delete arriving during a data request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", (HttpExchange ex) -> {
			String path = ex.getRequestURI().getPath();
			requests(path).add(new String(read(ex.getRequestBody()), "UTF-8"));
			String reply = null;
			try {
				// An interrupt leaves reply null, which sends the empty <data/> reply.
				reply = replies(path).poll(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] bytes = (reply == null ? "<data/>" : reply).getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public BlockingQueue<String> replies(String path) {
		// computeIfAbsent creates the queue on first use, so the handler and the test share one
		// queue whichever asks first.
		return replies.computeIfAbsent(path, p -> new LinkedBlockingQueue<String>());
	}

	public BlockingQueue<String> requests(String path) {
		return requests.computeIfAbsent(path, p -> new LinkedBlockingQueue<String>());
	}

	/**
	 * user.dir 指向 dir/run，写入指向本平台的 config.xml（程序用反斜杠拼路径，文件落在 dir 里）
	 */
	public LoginBean config(Path dir) {
		System.setProperty("user.dir", dir.resolve("run").toString());
		LoginBean api = new LoginBean();
		api.setUsername("demo");
		api.setPassword("demo123");
		api.setRemember("1");
		api.setPrinterApi(url("/printers?acount=demo"));
		api.setDataApi(url("/data"));
		api.setDeleteApi(url("/delete"));
		api.setMoneyIP("127.0.0.24");
		api.setPayUrl(url("/pay"));
		api.setAdminUrl(url("/admin"));
		api.setNoticeUrl(url("/notice"));
		XmlManager.saveXml(Collections.singletonList(api));
		return api;
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			data.write(buffer, 0, len);
		}
		return data.toByteArray();
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Checks the condition every 100 ms. After 15 s the assertion fails with the timeout
		// message, and an exception thrown by the condition ends the wait at once.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end, "超时");
			Thread.sleep(100);
		}
	}

	/**
	 * 测试用网络打印机：在 ip:9100 监听，记录每个非空连接送来的数据
	 */
	public static class Printer {

		public final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

		public Printer(String ip) throws IOException {
			ServerSocket socket = new ServerSocket();
			socket.bind(new InetSocketAddress(ip, 9100));
			// Connections are handled one at a time, and read returns only when the client closes
			// its side, so each record holds one whole connection's bytes. Any IOException, from
			// accept or from a read, ends the thread.
			Thread accept = new Thread(() -> {
				while (true) {
					try (Socket client = socket.accept()) {
						byte[] data = read(client.getInputStream());
						if (data.length > 0) {
							received.add(data);
						}
					} catch (IOException e) {
						return;
					}
				}
			});
			// Daemon, so the listener never keeps the JVM alive.
			accept.setDaemon(true);
			accept.start();
		}
	}
}
