/*
 * Checks that LoginBean.parseXml reads the code, message and API fields from a login reply. One
 * success reply and one refusal reply are queued in order on the same path.
 */
package com.zaltaren.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltaren.TestPlatform;
import com.zaltaren.common.HttpRequest;

import org.junit.jupiter.api.Test;

class LoginBeanTest {

	@Test
	void loginReplyGivesCodeAndApis() throws Exception {
		TestPlatform platform = new TestPlatform();
		platform.replies("/login").add("<root><login><errorCode>1</errorCode><errorMessage>成功</errorMessage>"
				+ "<printer_list_api>http://p/printers</printer_list_api><print_data_api>http://p/data</print_data_api>"
				+ "<data_delete_api>http://p/delete</data_delete_api><open_box_ip>127.0.0.2</open_box_ip>"
				+ "<pay_url>http://p/pay</pay_url><admin_url>http://p/admin</admin_url>"
				+ "<notice_url>http://p/notice</notice_url></login></root>");
		platform.replies("/login").add("<root><login><errorCode>0</errorCode><errorMessage>商户账号或密码错误</errorMessage></login></root>");

		LoginBean ok = LoginBean.parseXml(HttpRequest.sendPost(platform.url("/login"), "acount=demo&pwd=demo123"));
		// No timeout is needed here: the platform records the body before it sends the reply that
		// sendPost has already returned.
		assertEquals("acount=demo&pwd=demo123", platform.requests("/login").poll());
		assertEquals(1, ok.getCode());
		assertEquals("http://p/printers", ok.getPrinterApi());
		assertEquals("http://p/data", ok.getDataApi());
		assertEquals("http://p/delete", ok.getDeleteApi());
		assertEquals("127.0.0.2", ok.getMoneyIP());
		assertEquals("http://p/notice", ok.getNoticeUrl());

		// The second post gets the second queued reply, the refusal.
		LoginBean refused = LoginBean.parseXml(HttpRequest.sendPost(platform.url("/login"), "acount=demo&pwd=x"));
		assertEquals(0, refused.getCode());
		assertEquals("商户账号或密码错误", refused.getMsg());
	}
}
