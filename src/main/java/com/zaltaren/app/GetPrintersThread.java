/*
 * Downloads the printer list once over HTTP from the printer API address in the first saved config
 * entry, parses each child of the XML root into a name and IP pair, and hands the list, the
 * message area and a check thread to SavePrintersOnLoacation to write it locally. Any failure in
 * connecting, parsing or saving is caught as one Exception and reported in the message area, and
 * the stream is closed whenever it was opened.
 */
package com.zaltaren.app;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.bean.PrinterBean;
import com.zaltaren.common.SavePrintersOnLoacation;
import com.zaltaren.common.XmlManager;

import java.awt.TextArea;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 
 * 获取打印机线程
 * 
 *
 */
public class GetPrintersThread implements Runnable {
    private TextArea msg;
    private Thread checkThread;
	private List<LoginBean> Api;

    public GetPrintersThread(TextArea m, Thread t)
    {
        this.msg = m;
        this.checkThread = t;
		// Read once at construction; if it comes back empty, get(0) in run throws and is reported
		// as a fetch failure.
		this.Api = XmlManager.readXml();

    }

    @Override
    public void run()
    {
        InputStream in = null;
        SAXBuilder builder = new SAXBuilder(); // 实例化SAXBuilder()
        // 远程数据不解析外部实体
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        List<PrinterBean> printers = new ArrayList<PrinterBean>();
        try
        {
            /************************************
             * 根据商户信息获取相关打印机信息，配置本地文件
             ***********************************/
            String url = this.Api.get(0).getPrinterApi();
            URL urlGet = new URL(url);
            HttpURLConnection uc = (HttpURLConnection) urlGet.openConnection();
            // A connect attempt taking over 10 seconds throws and lands in the catch below.
            uc.setConnectTimeout(10000);
            uc.setDoOutput(true);
            uc.setRequestMethod("GET");
            uc.setUseCaches(false);
            in = new BufferedInputStream(uc.getInputStream());

            /********************************************************************
             * 读取XML，编译成一个LIST
             ********************************************************************/

            Document document = builder.build(in); // 实例化Document类
            Element root = document.getRootElement(); // 获得根标签

            /* 取出根标签下面所有的子标签 */
            List<Element> list = root.getChildren();

            /* 遍历 list子标签直到结束为止 */
            for (Element e : list)
            {
                PrinterBean printer = new PrinterBean();
                printer.setPrint_name(e.getChildText("name"));
                printer.setPrint_ip(e.getChildText("ip"));

                printers.add(printer);
            }

            /*****
             *** 保存打印机信息到本地
             *****/
            msg.append("成功获取打印机。" + "\n");
            // Runs only after the whole response has parsed, so a partial or malformed reply saves
            // nothing.
            SavePrintersOnLoacation savePrinter = new SavePrintersOnLoacation(printers, msg, checkThread);
            savePrinter.BuildXMLDoc();

        }
        catch (Exception e)
        {
            e.printStackTrace();
            msg.append("获取打印数据失败！" + "\n");
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

}
