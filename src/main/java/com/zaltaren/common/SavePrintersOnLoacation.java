/*
 * Writes the printer list to printer.xml in the working directory and reports each outcome in the
 * shared text area. After a successful write it also starts the status-check thread passed in,
 * unless that thread is alive, so checking begins only once the cache file exists.
 */
package com.zaltaren.common;

import com.zaltaren.bean.PrinterBean;

import java.awt.TextArea;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SavePrintersOnLoacation {
	
	private List<PrinterBean> printers;
	private TextArea msg;
	private Thread checkThread;
	
	
	public SavePrintersOnLoacation(List<PrinterBean> p,TextArea m,Thread t){
		this.printers = p;
		this.msg = m;
		this.checkThread = t;
	}
	
	public void BuildXMLDoc(){
		
		// count records the list size: three printers give count="3" followed by three printer
		// elements, each holding name and ip.
		Element root = new Element("printers").setAttribute("count",String.valueOf(printers.size()));
		Document Doc = new Document(root);
		
		for(int i=0;i<printers.size();i++){
			Element elements = new Element("printer");
			elements.addContent(new Element("name").setText(printers.get(i).getPrint_name()));
			elements.addContent(new Element("ip").setText(printers.get(i).getPrint_ip()));
			root.addContent(elements);
		}
		
		Format format = Format.getPrettyFormat();
		XMLOutputter XMLOut = new  XMLOutputter(format);
		// Try-with-resources closes the stream on every path; FileNotFoundException is caught
		// before its parent IOException so a bad path gets its own message.
		try (FileOutputStream out = new FileOutputStream(System.getProperty("user.dir")+"\\"+"printer.xml")) {
			XMLOut.output(Doc, out);
			msg.append(Message.PrinterSaveOnLocationSuccess);
			if(!checkThread.isAlive()){
				checkThread.start();
				msg.append(Message.StartToCheckPrinter);
			}
		} catch (FileNotFoundException e) {
			msg.append(Message.PrinterCachePathError);
		} catch (IOException e) {
			msg.append(Message.FailToCachePrinterOnLocation);
		}
	}

	
}
