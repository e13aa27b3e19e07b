/*
 * Entry point: shows the login window, which is disposed rather than exiting on close.
 */
package com.zaltaren.app;

import javax.swing.WindowConstants;

public class LoginSystem
{
    public static void main(String[] args) throws Exception
    {
        LoginFrame frame = new LoginFrame();
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
    }
}
