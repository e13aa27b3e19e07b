/*
 * One print job from the local source table: row id, target printer IP and text; the property
 * names match the columns, so BeanListHandler can fill it from a row.
 */
package com.zaltaren.bean;

public class PrintDataBean {
	
	private int id;
	private String print_ip;
	private String content;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPrint_ip() {
		return print_ip;
	}
	public void setPrint_ip(String print_ip) {
		this.print_ip = print_ip;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
