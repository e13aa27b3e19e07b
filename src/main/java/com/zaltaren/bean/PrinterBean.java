/*
 * Plain data holder for one printer: a display name, an IP address and a status flag;
 * SavePrintersOnLoacation writes only the name and IP to printer.xml.
 */
package com.zaltaren.bean;

public class PrinterBean {
	
	private String print_name;
	private String print_ip;
	private boolean status;
	
	public String getPrint_name() {
		return print_name;
	}
	public void setPrint_name(String print_name) {
		this.print_name = print_name;
	}
	public String getPrint_ip() {
		return print_ip;
	}
	public void setPrint_ip(String print_ip) {
		this.print_ip = print_ip;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	
	
}
