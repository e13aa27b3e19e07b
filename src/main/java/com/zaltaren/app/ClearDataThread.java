/*
 * Deletes every row with a positive id from the source table through a pooled QueryRunner and
 * appends either success or the SQL error message to the shared text area.
 */
package com.zaltaren.app;

import com.zaltaren.common.JDBCPoolUtils;

import java.awt.TextArea;
import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

/**
 * 
 * 清除数据库内缓存的打印纪录
 * 
 * 
 *
 */
public class ClearDataThread implements Runnable {
	private TextArea msg;
	private QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());

	public ClearDataThread(TextArea m) {
		this.msg = m;
	}

	/**
	 * 清空打印数据
	 */
	@Override
	public void run() {
		String sql = "DELETE FROM source WHERE id > 0";
		Object[] params = {};
		try {
			qruner.update(sql, params);
			msg.append("清空打印数据成功！！\n");
		} catch (SQLException e) {
			msg.append("清空打印数据失败！！\n" + e.getMessage());

		}

	}

}
