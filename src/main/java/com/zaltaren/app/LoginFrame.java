/*
 * Builds a fixed-layout Swing login window for a merchant account, prefilled from config.xml when
 * the saved remember flag is set. Enter in the account field moves focus to the password field;
 * Enter there or the login button disables the button, checks that both fields are non-blank and
 * starts a LoginClass thread. That thread posts the credentials, then hands the raw reply to the
 * event thread, which parses it, creates the database table, saves the login record with or
 * without the password, and on success swaps this window for NewFrame. A second button deletes
 * ./runtime.db and reports the outcome in the label beside it.
 */
package com.zaltaren.app;

import com.zaltaren.bean.LoginBean;
import com.zaltaren.common.DatabaseUtil;
import com.zaltaren.common.HttpRequest;
import com.zaltaren.common.Message;
import com.zaltaren.common.XmlManager;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.jdom.JDOMException;

class LoginFrame extends JFrame
{
	private static final long serialVersionUID = 1L;
	private JLabel imgJL;
	private JButton loginBT;
	private JButton delDatabaseBt;
	private JLabel userNameJT;
	private JLabel pwdJT;
	private JTextField tfUsername;
    private JPasswordField tfPassword;
    private JCheckBox rememberPWD;
    private JLabel rememberJB;
	/**
	 * Loaded only when config.xml exists; it stays null otherwise.
	 */
	private List<LoginBean> Api;
	private JLabel coryright;
	private JLabel delmsglb;

	public static final int SHOW_MONEY_BOX = 0; // 现金盒

	public static final int SHOW_MONEY_BOX_2 = 1; // 现金盒

	// *************************************************************** //
	private JLabel setLogo()
	{
		// Each builder creates its component on the first call and returns the same one
		// afterwards; the constructor calls each once.
		if (imgJL == null)
		{
			imgJL = new JLabel();
			imgJL.setBounds(55, 20, 176, 110);
			// Scaled below to exactly the label's 176 by 110 bounds.
			ImageIcon icon = new ImageIcon(getClass().getResource("/Images/main_logo.png"));
			icon.setImage(icon.getImage().getScaledInstance(176, 110, Image.SCALE_DEFAULT));
			imgJL.setIcon(icon);
			imgJL.setFocusable(false);
		}
		return imgJL;
	}
	// *************************************************************** //

	private JLabel setUserJL()
	{
		if (userNameJT == null)
		{
			userNameJT = new JLabel();
			userNameJT.setBounds(42, 150, 80, 20);
			userNameJT.setText("商户账号：");
		}
		return userNameJT;
	}

	private class enterUserName implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            tfPassword.requestFocus();
        }
    }

    private JTextField setUserTF()
    {
        if (tfUsername == null)
        {
            tfUsername = new JTextField();
            tfUsername.setBounds(110, 150, 150, 20);
            // WHEN_FOCUSED, so Enter moves on only while this field has focus.
            tfUsername.registerKeyboardAction(new enterUserName(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0,
                false), JComponent.WHEN_FOCUSED);
        }
        return tfUsername;
    }

    // *************************************************************** //
    private JPasswordField setUserPwdPD()
    {
        if (tfPassword == null)
        {
            tfPassword = new JPasswordField();
            tfPassword.setBounds(110, 190, 150, 20);
            tfPassword.registerKeyboardAction(new enterPwd(), KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false),
                JComponent.WHEN_FOCUSED);
        }
        return tfPassword;
    }

	private JLabel setUserPwdJL()
	{
		if (pwdJT == null)
		{
			pwdJT = new JLabel();
			pwdJT.setBounds(42, 190, 80, 20);
			pwdJT.setText("商户密码：");
		}
		return pwdJT;
	}

    private class enterPwd implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Enter in the password field submits just like the login button.
            LoginSys();
        }
    }

    // *************************************************************** //

    private JCheckBox rememberMyPwd()
    {
        if (rememberPWD == null)
        {
            rememberPWD = new JCheckBox();
            // Box and caption label are separate components placed side by side.
            rememberPWD.setBounds(110, 240, 25, 20);
        }
        return rememberPWD;
    }

    private JLabel remember()
    {
        if (rememberJB == null)
        {
            rememberJB = new JLabel();
            rememberJB.setBounds(140, 240, 100, 20);
            rememberJB.setText("记住账号密码");
        }
        return rememberJB;
    }

	// *************************************************************** //

	private JButton getButton()
	{
		if (loginBT == null)
		{
			loginBT = new JButton();
			loginBT.setBounds(73, 320, 150, 27);
			loginBT.setText("登陆打印系统");
			loginBT.setFocusable(false);
			loginBT.addActionListener(new Login());
		}
		return loginBT;
	}

	private JButton delDatabase()
	{
		if (delDatabaseBt == null)
		{
			delDatabaseBt = new JButton();
			delDatabaseBt.setBounds(73, 370, 150, 27);
			delDatabaseBt.setText("初始化打印程序");
			delDatabaseBt.setFocusable(false);
			delDatabaseBt.addActionListener(new Deldata());
		}
		return delDatabaseBt;
	}

	private JLabel delMsgLB()
	{
		if (delmsglb == null)
		{
			delmsglb = new JLabel();
			delmsglb.setBounds(230, 370, 150, 27);

		}
		return delmsglb;
	}

	private JLabel setCoryright()
	{
		if (coryright == null)
		{
			coryright = new JLabel();
			coryright.setBounds(12, 453, 300, 20);
			coryright.setForeground(Color.DARK_GRAY);
			coryright.setText("©2018  Example Print Co.  All rights reserved. ");
		}
		return coryright;
	}

	// *************************************************************** //

	// 中间事件监听类
	private class Login implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			LoginSys();
		}
	}

	private class Deldata implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Relative path, resolved against the process working directory.
			String fileName = "./runtime.db";
			File file = new File(fileName);
			// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
			if (file.exists() && file.isFile())
			{
				if (file.delete())
				{
					System.out.println("删除单个文件" + fileName + "成功！");
					delmsglb.setForeground(Color.BLUE);
					delmsglb.setText("成功！");
				}
				else
				{
					System.out.println("删除单个文件" + fileName + "失败！");
					delmsglb.setForeground(Color.RED);
					delmsglb.setText("失败！");
				}
			}
			else
			{
				System.out.println("删除单个文件失败：" + fileName + "不存在！");
				delmsglb.setForeground(Color.RED);
				delmsglb.setText("失败！");
			}
		}
	}

	/**
	 * 登录账号验证
	 */
	private void LoginSys()
	{
		// 防止用户多次点击
		loginBT.setEnabled(false);
		// The button was disabled first so repeat clicks are ignored; it is re-enabled here on
		// blank input or by loginRunnable after the reply.
		if (!checkInputData())
		{
			JOptionPane.showMessageDialog(null, "请输入完整信息！", "信息", JOptionPane.ERROR_MESSAGE);
			loginBT.setEnabled(true);
			return;
		}
		// 多线程处理登录信息
		LoginClass loginRunnable = new LoginClass(loginBT, tfUsername.getText().trim(), new String(tfPassword
				.getPassword()).trim(), LoginFrame.this);
		// start, not run, keeps the blocking network call off the event thread.
		loginRunnable.start();

	}

	class LoginClass extends Thread
	{
		// 在界面线程中处理登录结果
		Runnable loginRunnable;
		// 单线程执行结束后将按钮激活
		JButton button;
		/**
		 * Written by run, then read by loginRunnable once invokeLater schedules it.
		 */
		String resultData = null;
		String account, pwd;
		JFrame jFrame;

		public LoginClass(JButton b, String c, String p, JFrame j)
		{
			this.jFrame = j;
			this.account = c;
			this.pwd = p;
			this.button = b;
			// 此处的Runnable在界面线程中处理登录结果
			this.loginRunnable = new Runnable()
			{
				public void run()
				{
					try
					{

						LoginBean result = LoginBean.parseXml(resultData);
						// Code 1 means the login succeeded; any other code shows the server's msg
						// text.
						if (result.getCode() == 1)
						{
							List<LoginBean> data = new ArrayList<LoginBean>();

							/**********************************************************************
							 * 
							 * 首先检查数据库
							 * 
							 **********************************************************************/
							DatabaseUtil checkDB = new DatabaseUtil();
							// Makes sure the table exists before the main window opens.
							checkDB.createTable();

							if (rememberPWD.isSelected())
							{
								result.setRemember("1");
								result.setUsername(account);
								result.setPassword(pwd);
							}
							else
							{
								result.setRemember("0");
								result.setUsername(account);
								// A fixed string replaces the typed password so it is not saved;
								// with flag 0 the constructor never prefills it.
								result.setPassword("66SOiikasmn=!2swwxj8");
							}

							data.add(result);
							// A failed save keeps this window open and shows the error; the button
							// is re-enabled below either way.
							if (XmlManager.saveXml(data))
							{
								jFrame.setVisible(false);
								jFrame.dispose();
								NewFrame frame = new NewFrame();
								// Unlike this window, closing the main window exits the
								// application.
								frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
								frame.setVisible(true);
							}
							else
							{
								JOptionPane.showMessageDialog(null, Message.ConfigSaveFailed, "信息",
										JOptionPane.ERROR_MESSAGE);
							}
						}
						else
						{
							JOptionPane.showMessageDialog(null, result.getMsg(), "信息",
									JOptionPane.ERROR_MESSAGE);
						}
					}
					catch (JDOMException | IOException e)
					{
						// Parse and I/O errors in the reply are both shown as a failure to reach
						// the server.
						JOptionPane.showMessageDialog(null, "无法连接服务器！", "信息", JOptionPane.ERROR_MESSAGE);
						e.printStackTrace();
					}

					button.setEnabled(true);

				}

			};
		}

		public void run()
		{
			// acount and pwd are the form keys the server receives; both values pass through
			// HttpRequest.encode.
			String param = "acount=" + HttpRequest.encode(account) + "&pwd=" + HttpRequest.encode(pwd);
			// Blocking POST on this worker thread; its raw reply is parsed later on the event
			// thread.
			resultData = HttpRequest.sendPost("http://printservice.example/Company/index.php/Index/login", param);
			// 在界面线程中解析结果并更新窗体
			SwingUtilities.invokeLater(loginRunnable);
		}

	}

	private boolean checkInputData()
	{
		boolean result = true;
		String username = tfUsername.getText().trim();
		String password = new String(tfPassword.getPassword()).trim();

		// Fields were trimmed, so whitespace-only input also counts as missing.
		if (username.equalsIgnoreCase("") || password.equalsIgnoreCase(""))
		{
			result = false;
		}
		return result;
	}

	public LoginFrame()
    {
        super("厨艺达人餐饮系统打印服务-MNS");
        setSize(300, 500);

        // 设置界面皮肤
        try
        {
            // Set before the components are created so they pick it up; on failure the default
            // look remains.
            UIManager.setLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException
            | UnsupportedLookAndFeelException e)
        {
            e.printStackTrace();
        }

        setResizable(false);
        setLocationRelativeTo(null);
        // With no layout manager, every component is placed by its own setBounds.
        getContentPane().setLayout(null);

        // 设置图标
        setIcon();

        add(setLogo());
        add(setUserJL());
        add(setUserTF());
        add(setUserPwdJL());
        add(setUserPwdPD());
        add(rememberMyPwd());
        add(remember());
        add(getButton());
        add(delDatabase());
        add(delMsgLB());
        add(setCoryright());

		// 读取配置文件，并保存在LIST中
        String path = System.getProperty("user.dir") + "\\" + "config.xml";
        File appConfig = new File(path);
        if (appConfig.exists())
        {
			Api = XmlManager.readXml();
			// Only the first saved entry is consulted for the remember flag and credentials.
			if (Api.get(0).isRemember().equalsIgnoreCase("1"))
            {
                tfUsername.setText(Api.get(0).getUsername());
                tfPassword.setText(Api.get(0).getPassword());
                rememberPWD.setSelected(true);
                loginBT.requestFocus();
            }

        }

    }

    /**
     * 添加图标
     */
    private void setIcon()
    {
        try
        {
            String src = "/Images/logo.png";
            Image image = ImageIO.read(getClass().getResource(src));
            setIconImage(image);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // *************************************************************** //

}
