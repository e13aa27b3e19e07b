/*
 * Tells whether a printer accepts a TCP connection on port 9100, the usual raw-printing port,
 * waiting at most 1000 ms. The instance method checks the IP given to the constructor and the
 * static one takes the IP per call; both follow the same steps.
 */
package com.zaltaren.common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PrinterUtil {

	private String printerIP;

	public PrinterUtil(String ip) {
		printerIP = ip;
	}

	public boolean isPrintable() {

		boolean status = false;
		Socket connect = new Socket();

		try {
			connect.connect(new InetSocketAddress(printerIP, 9100), 1000);
			// Reached only when connect returns without throwing, so the result is true; a
			// timeout, refusal or unresolved host lands in the catch and leaves false.
			status = connect.isConnected();
		} catch (IOException e) {
			try {
				connect.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				connect.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public static boolean isPrintable(String ip) {

		boolean status = false;
		Socket connect = new Socket();

		try {
			connect.connect(new InetSocketAddress(ip, 9100), 1000);
			status = connect.isConnected();
		} catch (IOException e) {
			try {
				status = false;
				connect.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} finally {
			try {
				connect.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
}
