/*
 * 替身（stand-in）：打印平台。登录、打印机列表、打印数据长轮询、删除已取走的数据、服务通知，
 * 以及收银网页下单（/order）。商户与打印机来自 stubs/merchants.properties。
 * 运行：java stubs/PrintServer.java [端口]（默认 8765，只监听 127.0.0.1）
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

public class PrintServer {

	private static final Properties merchants = new Properties();
	// 未删除的打印数据：id -> {账号, ip, 内容}
	private static final Map<Integer, String[]> jobs = new LinkedHashMap<>();
	private static int nextId = 1;
	private static String base;
	private static PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		base = "http://127.0.0.1:" + port;
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs", "merchants.properties"))) {
			merchants.load(reader);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// 长轮询不能挡住登录等请求
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/Company/index.php/Index/login", PrintServer::login);
		server.createContext("/printers", PrintServer::printers);
		server.createContext("/data", PrintServer::data);
		server.createContext("/delete", PrintServer::delete);
		server.createContext("/notice", PrintServer::notice);
		server.createContext("/order", PrintServer::order);
		server.start();
		out.println("打印平台替身已启动：" + base);
	}

	private static void login(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		String acount = form.getOrDefault("acount", "");
		StringBuilder xml = new StringBuilder("<root><login>");
		if (!acount.contains(".") && form.getOrDefault("pwd", "").equals(merchants.getProperty(acount))) {
			xml.append(tag("errorCode", "1")).append(tag("errorMessage", "登录成功"))
					.append(tag("printer_list_api", base + "/printers?acount=" + acount))
					.append(tag("print_data_api", base + "/data")).append(tag("data_delete_api", base + "/delete"))
					.append(tag("open_box_ip", merchants.getProperty(acount + ".open_box_ip", "")))
					.append(tag("pay_url", base + "/pay?acount=" + acount))
					.append(tag("admin_url", base + "/admin?acount=" + acount)).append(tag("notice_url", base + "/notice"));
		} else {
			xml.append(tag("errorCode", "0")).append(tag("errorMessage", "商户账号或密码错误"));
		}
		reply(ex, xml.append("</login></root>").toString());
	}

	private static void printers(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String acount = query == null ? "" : parse(query).getOrDefault("acount", "");
		StringBuilder xml = new StringBuilder("<printers>");
		for (String printer : merchants.getProperty(acount + ".printers", "").split(",")) {
			int at = printer.lastIndexOf('@');
			if (at > 0) {
				xml.append("<printer>").append(tag("name", printer.substring(0, at)))
						.append(tag("ip", printer.substring(at + 1))).append("</printer>");
			}
		}
		reply(ex, xml.append("</printers>").toString());
	}

	// 长轮询：有数据立即回复，否则最多等 20 秒
	private static void data(HttpExchange ex) throws IOException {
		String acount = form(ex).getOrDefault("acount", "");
		long end = System.currentTimeMillis() + 20000;
		StringBuilder xml = new StringBuilder("<data>");
		synchronized (jobs) {
			while (true) {
				for (Map.Entry<Integer, String[]> job : jobs.entrySet()) {
					if (job.getValue()[0].equals(acount)) {
						xml.append("<print>").append(tag("id", String.valueOf(job.getKey())))
								.append(tag("ip", job.getValue()[1])).append(tag("content", job.getValue()[2]))
								.append("</print>");
					}
				}
				long left = end - System.currentTimeMillis();
				if (xml.length() > "<data>".length() || left <= 0) {
					break;
				}
				try {
					jobs.wait(left);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		reply(ex, xml.append("</data>").toString());
	}

	private static void delete(HttpExchange ex) throws IOException {
		String id = form(ex).getOrDefault("id", "");
		boolean removed;
		synchronized (jobs) {
			removed = id.matches("\\d+") && jobs.remove(Integer.valueOf(id)) != null;
		}
		out.println(LocalDateTime.now() + " 删除打印数据 " + id + (removed ? "" : "（不存在）"));
		reply(ex, "<root>" + tag("errorCode", removed ? "1" : "0") + "</root>");
	}

	private static void notice(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		out.println(LocalDateTime.now() + " 通知：商户 " + form.get("acount") + "，类型 " + form.get("type"));
		reply(ex, "<root>" + tag("errorCode", "1") + "</root>");
	}

	// 收银网页下单：为商户排入一条打印数据
	private static void order(HttpExchange ex) throws IOException {
		Map<String, String> form = form(ex);
		int id;
		synchronized (jobs) {
			id = nextId++;
			jobs.put(id, new String[] { form.getOrDefault("acount", ""), form.getOrDefault("ip", ""),
					form.getOrDefault("content", "") });
			jobs.notifyAll();
		}
		out.println(LocalDateTime.now() + " 新打印数据 " + id + " -> " + form.get("ip"));
		reply(ex, "<root>" + tag("id", String.valueOf(id)) + "</root>");
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> result = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private static String tag(String name, String text) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	private static void reply(HttpExchange ex, String xml) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream body = ex.getResponseBody()) {
			body.write(bytes);
		}
	}
}
