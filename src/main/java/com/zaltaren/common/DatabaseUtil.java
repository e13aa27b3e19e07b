/*
 * Creates the source table in the pooled runtime.db if it is absent, so repeated calls are
 * harmless; AUTOINCREMENT keeps ids rising, which keeps the id ordering of stored print jobs in
 * insertion order.
 */
package com.zaltaren.common;

import java.sql.SQLException;

import org.apache.commons.dbutils.QueryRunner;

public class DatabaseUtil {

	private QueryRunner qruner = new QueryRunner(JDBCPoolUtils.getDataSource());

	/**
	 * 打印数据表不存在时创建
	 */
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS source (id INTEGER PRIMARY KEY AUTOINCREMENT, print_ip TEXT, content TEXT)";
		try {
			qruner.update(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
