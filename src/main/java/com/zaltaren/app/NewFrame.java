/*
 * Builds the fixed-size print service window, and its constructor starts the background workers
 * that write status lines into the shared message area. The constructor runs initComponents first,
 * which sets up the tray menu, the tray icon and two global hot keys. It then places every
 * component at pixel positions, with a null layout, through getters that create each one once.
 * After that it starts a ConsumerThread given the bounded queue, a thread running
 * LimitedLongPolling.getMNS, an AutoNotice and a ServiceNotice. Printer checking starts at once
 * when printer.xml exists in the working directory; otherwise it is handed to a GetPrintersThread.
 */
package com.zaltaren.app;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.bean.PrintDataBean;
import com.zaltaren.common.XmlManager;
import com.zaltaren.core.AutoNotice;
import com.zaltaren.core.ConsumerThread;
import com.zaltaren.core.LimitedLongPolling;
import com.zaltaren.core.ServiceNotice;
import com.melloware.jintellitype.HotkeyListener;
import com.melloware.jintellitype.JIntellitype;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * 打印服务窗口界面组建.
 *
 */
class NewFrame extends JFrame implements ActionListener, WindowListener {

	/**
	 * 队列容量为50的打印队列.
	 */
	private BlockingQueue<PrintDataBean> queue = new LinkedBlockingQueue<PrintDataBean>(50);
	
	/**
	 * 序列化文件ID.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * 获取打印机按钮.
	 */
	private JButton printerButton;
	/**
	 * 清空打印数据按钮.
	 */
	private JButton clearDataButton;
	/**
	 * 清空面板信息按钮.
	 */
	private JButton clearMsgButton;
	/**
	 * 文本域.
	 */
	private TextArea messageTA;

	/**
	 * 打印机文本域.
	 */
	private JTextPane printerTA;

	/**
	 * 检测所有打印机线程.
	 */
	private Thread checkAllPrintersThread;
	/**
	 * 托盘菜单项：打开程序.
	 */
	private MenuItem open;
	/**
	 * 托盘菜单项：关闭程序.
	 */
	private MenuItem close;

	/**
	 * 托盘菜单对象
	 */
	private PopupMenu pop;

	/**
	 * 托盘图标
	 */
	private TrayIcon trayicon;

	// 打开钱箱的热键标识
	public static final int SHOW_MONEY_BOX = 0;
	/**
	 * Hot key ids passed to registerHotKey and matched again in onHotKey, where both lead to
	 * openTheBox, so Escape and F9 act the same.
	 */
	public static final int SHOW_MONEY_BOX_2 = 1;

	/**
	 * xml文件实体对象集合.
	 */
	private List<LoginBean> Api = XmlManager.readXml();

	/**
	 * 收银地址标签
	 */
	private JLabel payLabel;
	/**
	 * 收银地址文本框
	 */
	private JTextField payTF;

	/**
	 * 复制收银URL按钮
	 */
	private JButton copyPayUrl;

	/**
	 * 后台地址标签
	 */
	private JLabel adminLabel;
	/**
	 * 后台地址文本框
	 */
	private JTextField adminTF;

	/**
	 * 复制后台URL按钮
	 */
	private JButton copyAdminUrl;

	/**
	 * 消费打印线程
	 */
	private ConsumerThread server;

	/**
	 * Created with no arguments and started in the constructor after the consumer thread.
	 */
	private AutoNotice autoNotice;

	/**
	 * Started last of the three worker threads.
	 */
	private ServiceNotice serviceNotice;

	// 初始化窗体组件
	private void initComponents() {

		// 托盘菜单项
		pop = new PopupMenu();
		// Both menu items send their events to this frame's actionPerformed, which tells them
		// apart by source.
		open = new MenuItem("打开程序");
		open.addActionListener(this);
		close = new MenuItem("退出程序");
		close.addActionListener(this);

		// 向托盘添加两项
		pop.add(open);
		pop.add(close);

		// Without tray support trayicon stays null, and windowIconified then leaves minimizing to
		// the platform.
		if (SystemTray.isSupported()) {
			// 系统托盘
			SystemTray tray = SystemTray.getSystemTray();

			// 托盘图标
			Image icon = getToolkit().getImage(getClass().getResource("/Images/user.png"));
			// 添加鼠标响应事件
			trayicon = new TrayIcon(icon, "厨艺达人餐饮系统打印服务-MNS", pop);
			// A double-click toggles the window: when minimized it is restored; otherwise it is
			// minimized, which fires windowIconified and hides it.
			trayicon.addMouseListener(new MouseListener() {
				// 双击
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						if (getExtendedState() == JFrame.ICONIFIED) {
							openFrame();
						} else {
							// 设置窗口最小化
							setExtendedState(JFrame.ICONIFIED);
						}
					}
				}

				public void mouseEntered(MouseEvent e) {
				}

				public void mouseExited(MouseEvent e) {
				}

				public void mousePressed(MouseEvent e) {
				}

				public void mouseReleased(MouseEvent e) {
				}
			});

			try {
				// 添加失败时不用托盘图标
				tray.add(trayicon);
			} catch (AWTException e) {
				// Setting the field back to null makes later code act as if no tray were
				// available, including the CheckLocationPrinterThread that receives trayicon.
				e.printStackTrace();
				trayicon = null;
			}
		}

		// 打开钱箱
		/* 注册打开钱箱的热键：ESC 和 F9 */
		JIntellitype.getInstance().registerHotKey(SHOW_MONEY_BOX, 0, KeyEvent.VK_ESCAPE);
		// Escape and F9 are registered with modifier 0, so each fires on its own, without Shift,
		// Ctrl or Alt.
		JIntellitype.getInstance().registerHotKey(SHOW_MONEY_BOX_2, 0, KeyEvent.VK_F9);
		/* 添加HotkeyListener */
		JIntellitype.getInstance().addHotKeyListener(new HotkeyListener() {

			@Override
			public void onHotKey(int markCode) {
				switch (markCode) {
				case SHOW_MONEY_BOX:
					openTheBox();
					break;
				case SHOW_MONEY_BOX_2:
					openTheBox();
					break;
				}
			}
		});
	}

	// 打开钱箱
	public void openTheBox() {
		// Reads the address from the first LoginBean loaded at construction, so that list must
		// hold at least one entry or get(0) throws.
		Socket client = new Socket();
		PrintStream ps = null;
		try {
			// Waits at most 1000 ms to connect, so a missing cash box stalls the hot key callback
			// for about a second before the IOException is printed.
			client.connect(new InetSocketAddress(Api.get(0).getMoneyIP(), 9100), 1000);
			ps = new PrintStream(client.getOutputStream(), true);
			char[] cs = { 27, 'p', 0, '<', '<' };// 驱动钱箱
			ps.print(cs);
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			// Closing the PrintStream flushes the buffered bytes to the socket, and client.close
			// runs even when connect failed and ps is still null.
			try {
				if (ps != null)
					ps.close();
				client.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建打印服务窗口
	 * 
	 */
	public NewFrame() {
		// 头部信息
		super("厨艺达人餐饮系统打印服务-MNS");
		// 初始化窗体组件
		initComponents();
		// 添加窗体监听器
		addWindowListener(this);
		/**
		 * 设置JFrame大小.
		 */
		this.setSize(300, 580);
		// 设置窗口皮肤 Luna 皮肤引入
		try {
			/**
			 * 引入jtattoo.jar皮肤包
			 */
			UIManager.setLookAndFeel("com.jtattoo.plaf.luna.LunaLookAndFeel");
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException
				| UnsupportedLookAndFeelException e1) {
			// When the skin cannot be loaded the default look stays and the window still opens.
			e1.printStackTrace();
		}

		// The printer pane starts with placeholder text until a printer thread replaces it.
		JScrollPane scrool = new JScrollPane(getPrinterField());
		// Placed at y 185, just below the 180-pixel message area, and 168 high, so it ends at 353
		// above the first button at 370.
		scrool.setBounds(0, 185, 300, 168);

		// 组装容器
		// 设置窗口是否可调大小 false为不可调
		this.setResizable(false);
		// Called after setSize so the centring uses the 300 by 580 size.
		this.setLocationRelativeTo(null);
		getContentPane().setLayout(null);
		// The components are built here, after setLookAndFeel, so they are created under the
		// chosen skin.
		add(getPrinterButton(), null);// 获取打印机按钮组件
		add(getMessageField(), null);// 面板信息组件
		add(getClearDataButton(), null);// 清除打印数据按钮组件
		add(clearConMsg(), null);
		add(getPayLabel(), null);
		add(payTF(), null);
		add(getCopyPayBtn(), null);
		add(getAdminLabel(), null);
		add(adminTF(), null);
		add(getCopyAdminBtn(), null);
		add(scrool);

		// 设置窗口图标
		setIcon();

		// 启动打印消费服务线程
		server = new ConsumerThread(queue, messageTA);
		// The workers receive messageTA, which getMessageField creates during the add calls above,
		// so this code must stay after the layout.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LimitedLongPolling.getMNS(messageTA);
			}
		}).start();

		/**
		 * 开启自动通知线程
		 */
		autoNotice = new AutoNotice();
		
		/**
		 * 开启服务通知
		 */
		serviceNotice = new ServiceNotice();

		// 启动线程
		server.start();
		autoNotice.start();
		serviceNotice.start();

		// 打开成功
		NewFrame.this.messageTA.append("打印服务启动成功！\n");

		/**
		 * 检测本地打印机线程
		 */
		checkAllPrintersThread = new Thread(new CheckLocationPrinterThread(messageTA, printerTA, trayicon));

		// 判断打印机xml是否存在
		if (new File(System.getProperty("user.dir") + "\\" + "printer.xml").exists()) {
			// 开启所有打印机检测线程
			checkAllPrintersThread.start();
		} else {
			// 获取打印机信息另存成xml
			// 创建新线程
			new Thread(new GetPrintersThread(messageTA, checkAllPrintersThread)).start();
		}

	}

	// 设置图标
	private void setIcon() {
		// A missing or unreadable logo leaves the default window icon.
		try {
			// 获取图标文件
			String src = "/Images/logo.png";
			Image image = ImageIO.read(this.getClass().getResource(src));
			// 设置窗体图标
			setIconImage(image);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 获取打印机按钮
	private JButton getPrinterButton() {
		if (printerButton == null) {
			printerButton = new JButton();
			printerButton.setBounds(103, 430, 100, 27);
			printerButton.setText("获取打印机");
			// 设置非焦点
			printerButton.setFocusable(false);
			// Each click starts a new GetPrintersThread with the same printer checking thread
			// object.
			printerButton.addActionListener(new getRemotePrintersInfoAndSave());
		}
		return printerButton;
	}

	// 清空打印数据按钮
	private JButton getClearDataButton() {
		// The three buttons are stacked 30 pixels apart, at y 370, 400 and 430.
		if (clearDataButton == null) {
			clearDataButton = new JButton();
			clearDataButton.setBounds(103, 400, 100, 27);
			clearDataButton.setText("清空打印数据");
			clearDataButton.setFocusable(false);
			clearDataButton.addActionListener(new ClearData());
		}
		return clearDataButton;
	}

	private JButton clearConMsg() {
		if (clearMsgButton == null) {
			clearMsgButton = new JButton();
			clearMsgButton.setBounds(103, 370, 100, 27);
			clearMsgButton.setText("清理上面消息");
			clearMsgButton.setFocusable(false);
			clearMsgButton.addActionListener(new ClearConData());
		}
		return clearMsgButton;
	}

	// 获取打印机信息并保存到实体文件中
	private class getRemotePrintersInfoAndSave implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			NewFrame.this.messageTA.append("正在获取打印机...\n");
			new Thread(new GetPrintersThread(messageTA, checkAllPrintersThread)).start();
		}
	}

	// 清空打印数据按钮绑定监听
	private class ClearData implements ActionListener {
		/**
		 * The clearing runs on its own thread, off the Swing event thread.
		 */
		public void actionPerformed(ActionEvent e) {
			// 启动清空打印数据线程
			new Thread(new ClearDataThread(messageTA)).start();
		}
	}

	/**
	 * 清理面板信息.
	 *
	 */
	private class ClearConData implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// Only empties the display; workers keep appending new lines afterwards.
			NewFrame.this.messageTA.setText("");
		}

	}

	// 消息显示框
	private TextArea getMessageField() {
		if (messageTA == null) {
			// 设定文本域行列数，仅显示垂直滚动条
			messageTA = new TextArea(null, 100, 110, TextArea.SCROLLBARS_VERTICAL_ONLY);
			messageTA.setBounds(0, 0, 300, 180);
			// 设置不可编辑
			messageTA.setEditable(false);
			// 设置不可焦点
			messageTA.setFocusable(false);
			// 设置字体
			messageTA.setFont(new Font("宋体", Font.PLAIN, 14));
			// 设置背景颜色
			messageTA.setBackground(Color.BLACK);
			// 设置字体颜色
			messageTA.setForeground(Color.WHITE);
		}
		return messageTA;
	}

	private JTextPane getPrinterField() {
		if (printerTA == null) {
			printerTA = new JTextPane();
			printerTA.setEditable(false);
			printerTA.setFocusable(false);
			printerTA.setText("检测打印机，请稍等！");
		}
		return printerTA;
	}

	private JLabel getPayLabel() {
		if (payLabel == null) {
			payLabel = new JLabel();
			payLabel.setBounds(5, 470, 60, 27);
			payLabel.setText("收银地址：");
		}
		return payLabel;
	}

	/**
	 * The field shows the pay URL as read when the window is built, while the copy button reads
	 * the XML again on each click.
	 */
	private JTextField payTF() {
		if (payTF == null) {
			payTF = new JTextField();
			payTF.setBounds(70, 470, 150, 27);
			payTF.setEditable(false);
			payTF.setText(XmlManager.readXml().get(0).getPayUrl());
		}
		return payTF;
	}

	private JButton getCopyPayBtn() {
		if (copyPayUrl == null) {
			copyPayUrl = new JButton();
			copyPayUrl.setBounds(230, 470, 60, 27);
			copyPayUrl.setText("点击复制");
			copyPayUrl.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// 复制收银台地址
					Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();// 获取的是系统剪贴板的对象
					// Reads the XML again at click time, so the clipboard gets the value from the
					// current file contents.
					Transferable tText = new StringSelection(XmlManager.readXml().get(0).getPayUrl()); // 指定要复制的文字内容
					clip.setContents(tText, null);

					JOptionPane.showMessageDialog(null, "复制【收银地址】成功，请打开浏览器粘贴到地址栏！", "信息", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
		return copyPayUrl;
	}

	private JLabel getAdminLabel() {
		if (adminLabel == null) {
			adminLabel = new JLabel();
			adminLabel.setBounds(5, 500, 60, 27);
			adminLabel.setText("后台地址：");
		}
		return adminLabel;
	}

	private JTextField adminTF() {
		if (adminTF == null) {
			adminTF = new JTextField();
			adminTF.setBounds(70, 500, 150, 27);
			adminTF.setEditable(false);
			// Like the pay field, this uses the first LoginBean and is filled only once, when the
			// field is created.
			adminTF.setText(XmlManager.readXml().get(0).getAdminUrl());
		}
		return adminTF;
	}

	private JButton getCopyAdminBtn() {
		if (copyAdminUrl == null) {
			copyAdminUrl = new JButton();
			copyAdminUrl.setBounds(230, 500, 60, 27);
			copyAdminUrl.setText("点击复制");
			copyAdminUrl.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// 复制后台管理地址
					Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();// 获取的是系统剪贴板的对象
					Transferable tText = new StringSelection(XmlManager.readXml().get(0).getAdminUrl()); // 指定要复制的文字内容
					clip.setContents(tText, null);

					JOptionPane.showMessageDialog(null, "复制【后台地址】成功，请打开浏览器粘贴到地址栏！", "信息", JOptionPane.INFORMATION_MESSAGE);
				}
			});
		}
		return copyAdminUrl;
	}

	/**
	 * Keeping the window always on top after restoring keeps it above other windows once it is
	 * brought back from the tray.
	 */
	public void openFrame() {
		this.setVisible(true);
		this.setAlwaysOnTop(true);
		// 恢复窗口正常状态
		this.setExtendedState(JFrame.NORMAL);
	}

	@Override
	public void windowOpened(WindowEvent e) {
	}

	@Override
	public void windowClosing(WindowEvent e) {
		// Only the window is disposed here; the worker threads are not stopped in this method.
		dispose();
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {
		// 没有托盘图标时照常最小化；否则隐藏窗口，由托盘双击或“打开程序”恢复
		if (trayicon == null) {
			// Without a tray icon the window stays a normal taskbar minimized window.
			return;
		}
		// Hiding the window takes it off the taskbar, so it comes back only through the tray
		// double-click or the open menu item.
		this.setVisible(false);
		trayicon.displayMessage("提醒", "打印程序最小化到这里了！", TrayIcon.MessageType.INFO);
	}

	@Override
	public void windowDeiconified(WindowEvent e) {
	}

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Listens only to the two tray menu items and compares the event source by reference.
	 */
	public void actionPerformed(ActionEvent e) {// 监听托盘图标事件
		if (e.getSource() == open) // 监听菜单项1
		{
			openFrame();
		}

		if (e.getSource() == close) // 监听菜单项2
		{
			// Exits the JVM with status -1, which also ends every worker thread started by the
			// constructor.
			System.exit(-1);// 退出
		}
	}
}
