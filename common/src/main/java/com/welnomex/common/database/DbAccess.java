/*
 * Holds JDBC settings and lazily opens one connection that every prepareStatement(String) call
 * shares; the other prepareStatement overload wraps a statement on a connection the caller
 * supplies. The two limits are static, so the six-argument constructor overwrites them for all
 * instances, and DbConnectionDriver reports whatever values were set last.
 */
package com.welnomex.common.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DbAccess
{
	static int maxUseConnection;
	static int maxConnections;

	private String _url;
	private String _user;
	private String _password;
	private Connection _conn;

	public DbAccess(String driver, String url, String user, String password)
	{
		try
		{
			Class.forName(driver);
		}
		catch(Exception e)
		{
		}
		_url = url;
		_user = user;
		_password = password;
	}

	public DbAccess(String driver, String url, String user, String password, int maxUseConnection, int maxConnections)
	{
		this(driver, url, user, password);
		DbAccess.maxUseConnection = maxUseConnection;
		DbAccess.maxConnections = maxConnections;
	}

	public DbPreparedStatement prepareStatement(Connection c, String sql) throws SQLException
	{
		return new DbPreparedStatement(c.prepareStatement(sql));
	}

	public synchronized DbPreparedStatement prepareStatement(String sql) throws SQLException
	{
		return new DbPreparedStatement(getConnection().prepareStatement(sql));
	}

	synchronized Connection getConnection() throws SQLException
	{
		// A new connection is opened when none was opened yet or the shared one has been closed.
		if(_conn == null || _conn.isClosed())
			_conn = DriverManager.getConnection(_url, _user, _password);
		return _conn;
	}
}
