/*
 * 替身（stand-in）：带钱箱的 ESC/POS 网络小票打印机。在每个给出的 ip 的 9100 端口监听，
 * 打印每个连接送来的内容（GBK 解码）；ESC p 为打开钱箱；什么都不送的连接（状态检测）不打印。
 * 运行：java stubs/Printer.java 127.0.0.2 127.0.0.3
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Printer {

	private static PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);

	public static void main(String[] args) throws IOException {
		for (String ip : args) {
			ServerSocket server = new ServerSocket();
			server.bind(new InetSocketAddress(ip, 9100));
			out.println("打印机替身已启动：" + ip + ":9100");
			new Thread(() -> {
				while (true) {
					try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
						print(ip, in.readAllBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private static void print(String ip, byte[] data) {
		if (data.length == 0) {
			return;
		}
		// Any bytes after ESC p are dropped here, whereas a real ESC/POS printer would go on to
		// carry out or print them.
		if (data.length >= 2 && data[0] == 27 && data[1] == 'p') {
			out.println("[" + ip + "] 钱箱已打开");
			return;
		}
		// 去掉末尾的切纸命令 GS V 1
		boolean cut = data.length >= 3 && data[data.length - 3] == 29 && data[data.length - 2] == 'V';
		String text = new String(cut ? Arrays.copyOf(data, data.length - 3) : data, Charset.forName("GBK"));
		out.println("[" + ip + "] 打印：\n" + text + (cut ? "\n[" + ip + "] ---- 切纸 ----" : ""));
	}
}
