/*
 * Checks that ClearDataThread empties the source table in runtime.db and that the text area then
 * holds only the clear-success message.
 */
package com.zaltaren.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zaltaren.common.DatabaseUtil;
import com.zaltaren.common.JDBCPoolUtils;
import com.zaltaren.common.Message;

import java.awt.TextArea;

import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ScalarHandler;
import org.junit.jupiter.api.Test;

class ClearDataThreadTest {

	@Test
	void clearEmptiesSource() throws Exception {
		new DatabaseUtil().createTable();
		QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());
		qruner.update("INSERT INTO source (print_ip, content) VALUES (?, ?)", "127.0.0.21", "x");
		TextArea msg = new TextArea();

		// run is called directly, so the work finishes on the test thread before the assertions
		// run.
		new ClearDataThread(msg).run();
		assertEquals(0, qruner.query("SELECT COUNT(*) FROM source", new ScalarHandler<Number>()).intValue());
		assertEquals(Message.ClearDataSuccess, msg.getText());
	}
}
