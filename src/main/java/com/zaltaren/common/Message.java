package com.zaltaren.common;

public class Message {
	
	public static final String AppName = "厨艺达人餐饮系统打印服务-MNS";
	public static final String CoryRight = "©2018  示例软件公司  All rights reserved. ";
	public static final String MaxApp = "打开程序";
	public static final String ExitApp = "退出程序";
	public static final String LoginSystem = "登陆打印系统";
	public static final String UserName = "商户账号：";
	public static final String UserNamePWD = "商户密码：";
	public static final String Remember = "记住账号密码";
	public static final String PayUrl = "收银地址：";
	public static final String AdminUrl = "后台地址：";
	public static final String ClickToCopy = "点击复制";
	public static final String ClickToCopyPayUrlSuccess = "复制【收银地址】成功，请打开浏览器粘贴到地址栏！";
	public static final String ClickToCopyAdminUrlSuccess = "复制【后台地址】成功，请打开浏览器粘贴到地址栏！";
	public static final String MinTip = "提醒";
	public static final String MinApp = "打印程序最小化到这里了！";
	public static final String MinPrinterError = "打印机连接失败";
	public static final String PrinterErrorConnect = "打印机连接失败，请检查。";
	//mainface
	public static final String StartServerButton = "开启服务";
	public static final String StopServerButton = "关闭服务";
	public static final String getAndCheckPrintersButton = "获取打印机";
	public static final String ClearDataButton = "清空打印数据";

	/**
	 * Constants ending in a newline are log lines: TextArea.append adds no line break of its own,
	 * so the trailing newline makes each appended message start on a fresh line.
	 */
	public static final String StartServering = "启动打印服务中。\n";
	public static final String StopServering = "关闭打印服务中。\n";
	public static final String GettingPrinters = "正在获取打印机...\n";
	public static final String Printer = "打印机：";
	public static final String Checking =  "检测打印机，请稍等！" ;

	//消息提示
	public static final String PrinterXMLParseError = "本地打印机缓存解析错误！！！\n" ;
	public static final String PrinterXMLNotFount = "本地打印机缓存不存在！！！\n" ;
	public static final String PrinterIsOK = "正常\n" ;
	public static final String PrinterIsBad = "错误\n" ;
	public static final String PrinterShowStatusError = "打印机状态显示错误！！！\n" ;
	public static final String PrinterGettedAndSaveSuccess = "成功获取打印机。\n" ;
	public static final String ClearDataSuccess = "清空打印数据成功！！\n" ;
	public static final String ClearDataFailed = "清空打印数据失败！！\n" ;
	public static final String PrinterGetFailed = "获取打印数据失败！\n" ;
	/**
	 * SavePrintersOnLoacation appends this one and StartToCheckPrinter after a successful write,
	 * PrinterCachePathError when the file cannot be opened and FailToCachePrinterOnLocation on
	 * other write errors.
	 */
	public static final String PrinterSaveOnLocationSuccess = "打印机本地储存成功！\n" ;
	public static final String StartToCheckPrinter = "开启打印机状态检测！\n" ;

	public static final String PrinterCachePathError = "缓存打印机的路径错误！\n" ;
	public static final String FailToCachePrinterOnLocation = "本地缓存打印机失败！\n" ;

	/**
	 * Print-service status lines, each ending in a newline for the same log area.
	 */
	public static final String StartPrintServerSuccess = "打印服务启动成功！\n" ;
	public static final String PrintingDataIsPre2 = "数据准备就绪。\n" ;
	public static final String Printing = "打印数据中...\n" ;
	public static final String UnreachRemoteServer = "无法和服务器连接。。\n" ;
	public static final String PrinterError = "打印机连接失败，无法打印。\n" ;
	public static final String PrintSuccess = "打印成功！\n" ;
	public static final String PrintFail = "连接失败，打印失败！\n" ;
	public static final String ExitPrintServerSuccess = "成功退出打印服务！\n" ;
	public static final String SuccessToGetPrintData = "成功获取打印数据！\n" ;
	public static final String FailToGetPrintData = "获取打印数据失败！\n";
	public static final String FailToPutPrintData = "压入数据失败！\n";
	public static final String ConfigSaveFailed = "无法保存配置文件！";
}
