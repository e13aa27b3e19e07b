/*
 * One static dbcp2 pool, set up when the class loads, opens the SQLite file runtime.db relative to
 * the process working directory.
 */
package com.zaltaren.common;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * 本地缓存数据库 runtime.db 的连接池
 */
public class JDBCPoolUtils {

	private static BasicDataSource dataSource = new BasicDataSource();

	static {
		dataSource.setDriverClassName("org.sqlite.JDBC");
		dataSource.setUrl("jdbc:sqlite:runtime.db");
	}

	public static DataSource getDataSource() {
		return dataSource;
	}
}
