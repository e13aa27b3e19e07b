/*
 * Holds the merchant login form values and the settings a server returns after login, and parseXml
 * fills the server half from an XML reply. parseXml encodes the reply as UTF-8 bytes, builds a
 * JDOM document from them with a SAX builder, then copies named child texts into a new bean.
 * XmlManager writes these beans to config.xml and reads them back, reaching the remember flag
 * through isRemember and setRemember.
 */
package com.zaltaren.bean;

import com.zaltaren.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class LoginBean {

	private String username;
	private String password;
	/**
	 * Kept as a String rather than a boolean, so it passes straight into and out of XML text.
	 */
	private String isRemember;
	
	/**
	 * The fields from here down are filled by parseXml from the server reply or by XmlManager from
	 * config.xml; code is the errorCode text turned into an int.
	 */
	private int code;
	private String msg;
	private String printerApi;
	private String dataApi;
	private String deleteApi;
	private String moneyIP;
	private String payUrl;
	private String adminUrl;
	private String noticeUrl;
	
	public String getIsRemember() {
		return isRemember;
	}
	public void setIsRemember(String isRemember) {
		this.isRemember = isRemember;
	}
	public String getNoticeUrl() {
		return noticeUrl;
	}
	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
	/**
	 * Returns the same field as getIsRemember, and setRemember writes it like setIsRemember;
	 * XmlManager uses this pair, so both pairs must keep sharing isRemember.
	 */
	public String isRemember() {
		return isRemember;
	}
	public void setRemember(String isRemember) {
		this.isRemember = isRemember;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPayUrl() {
		return payUrl;
	}
	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}
	public String getAdminUrl() {
		return adminUrl;
	}
	public void setAdminUrl(String adminUrl) {
		this.adminUrl = adminUrl;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getPrinterApi() {
		return printerApi;
	}
	public void setPrinterApi(String printerApi) {
		this.printerApi = printerApi;
	}
	public String getDataApi() {
		return dataApi;
	}
	public void setDataApi(String dataApi) {
		this.dataApi = dataApi;
	}
	public String getDeleteApi() {
		return deleteApi;
	}
	public void setDeleteApi(String deleteApi) {
		this.deleteApi = deleteApi;
	}
	public String getMoneyIP() {
		return moneyIP;
	}
	public void setMoneyIP(String moneyIP) {
		this.moneyIP = moneyIP;
	}

	/**
	 * Throws JDOMException if the text is not well-formed XML, and a null Xml fails at getBytes
	 * before any parsing.
	 */
	public static LoginBean parseXml(String Xml) throws JDOMException, IOException {

		InputStream inputStream = new ByteArrayInputStream(Xml.getBytes("UTF-8"));
		LoginBean mData = new LoginBean();
		SAXBuilder sax = new SAXBuilder();
		// do not resolve external entities or DTDs from the server response
		sax.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sax.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		sax.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document doc = sax.build(inputStream);
		Element root = doc.getRootElement();
		// Only direct children of the root are visited; each is expected to hold errorCode,
		// errorMessage and the other tags as its own child elements.
		List<Element> list = root.getChildren();

		// Every child overwrites all fields, so with several children the last one wins and any
		// tag absent from it leaves that field null; with no children the bean keeps code 0 and
		// null strings.
		for (Element e : list) {
			// The errorCode text goes to StringUtils.toInt with 0 passed as the fallback argument.
			mData.setCode(StringUtils.toInt(e.getChildText("errorCode"), 0));
			mData.setMsg(e.getChildText("errorMessage"));
			mData.setPrinterApi(e.getChildText("printer_list_api"));
			mData.setDataApi(e.getChildText("print_data_api"));
			mData.setDeleteApi(e.getChildText("data_delete_api"));
			mData.setMoneyIP(e.getChildText("open_box_ip"));
			mData.setPayUrl(e.getChildText("pay_url"));
			mData.setAdminUrl(e.getChildText("admin_url"));
			mData.setNoticeUrl(e.getChildText("notice_url"));
		}
		return mData;
	}
	
}
