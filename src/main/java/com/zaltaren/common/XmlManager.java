/*
 * Saves login settings to config.xml in the working directory and loads them back as LoginBean
 * objects. saveXml writes one Api element per bean, passing username and password through
 * CyptoUtils.encode with a fixed key; readXml passes them back through CyptoUtils.decode with the
 * same key, so the two keys must stay identical. A write error makes saveXml return false, while a
 * read or parse error in readXml is printed and yields an empty list.
 */
package com.zaltaren.common;

import com.zaltaren.bean.LoginBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlManager {
	
	/**
	 * 保存配置文件，写不进去时返回false
	 */
	public static boolean saveXml(List<LoginBean> data){
		
		Element root = new Element("Config").setAttribute("count","1");
		Document Doc = new Document(root);
		
		for(int i=0;i<data.size();i++) {
			Element elements = new Element("Api");
			elements.addContent(new Element("acount").setText(data.get(i).getUsername()));
			elements.addContent(new Element("printer_api").setText(data.get(i).getPrinterApi()));
			elements.addContent(new Element("print_data_api").setText(data.get(i).getDataApi()));
			elements.addContent(new Element("delete_data_api").setText(data.get(i).getDeleteApi()));
			elements.addContent(new Element("open_box_ip").setText(data.get(i).getMoneyIP()));
			elements.addContent(new Element("pay_url").setText(data.get(i).getPayUrl()));
			elements.addContent(new Element("admin_url").setText(data.get(i).getAdminUrl()));
			elements.addContent(new Element("notice_url").setText(data.get(i).getNoticeUrl()));
			elements.addContent(new Element("taken_open").setText(data.get(i).isRemember()));
			// taken_key and taken_auth hold the encoded username and password, while acount above
			// carries the username as plain text.
			elements.addContent(new Element("taken_key").setText(CyptoUtils.encode("CHANGEME", data.get(i).getUsername())));
			elements.addContent(new Element("taken_auth").setText(CyptoUtils.encode("CHANGEME", data.get(i).getPassword())));
			root.addContent(elements);
		}
		
		Format format = Format.getPrettyFormat();
		XMLOutputter XMLOut = new  XMLOutputter(format);
		// readXml builds the same user.dir-plus-backslash path, so the two must change together.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("user.dir")+"\\"+"config.xml")) {
			XMLOut.output(Doc, out);
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	public static List<LoginBean> readXml() {
		
		List<LoginBean> data = new ArrayList<LoginBean>();
		SAXBuilder sax = new SAXBuilder();
		
		try {
			Document doc = sax.build(new File(System.getProperty("user.dir")+"\\"+"config.xml"));
			Element root = doc.getRootElement();
			List<Element> list = root.getChildren();
			
			// Each root child becomes one bean in document order, reading the tags saveXml writes;
			// taken_open goes back into the remember flag through setRemember.
			for(Element e:list) {
				LoginBean temp = new LoginBean();
				temp.setPrinterApi(e.getChildText("acount"));
				temp.setPrinterApi(e.getChildText("printer_api"));
				temp.setDataApi(e.getChildText("print_data_api"));
				temp.setDeleteApi(e.getChildText("delete_data_api"));
				temp.setMoneyIP(e.getChildText("open_box_ip"));
				temp.setPayUrl(e.getChildText("pay_url"));
				temp.setAdminUrl(e.getChildText("admin_url"));
				temp.setNoticeUrl(e.getChildText("notice_url"));
				temp.setRemember(e.getChildText("taken_open"));
				// Decoded with the same key that saveXml passes to encode.
				temp.setUsername(CyptoUtils.decode("CHANGEME", e.getChildText("taken_key")));
				temp.setPassword(CyptoUtils.decode("CHANGEME", e.getChildText("taken_auth")));
				data.add(temp);
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data;
	}

}
