/*
 * Thin wrapper that forwards each call to the JDBC PreparedStatement it was built with, exposing
 * only int, string and timestamp parameters, batching, execution, clearing and close. The
 * constructor is package-private, so instances come from DbAccess.prepareStatement; closing the
 * wrapper closes the statement, not its connection.
 */
package com.welnomex.common.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class DbPreparedStatement
{
	private PreparedStatement _ps;

	DbPreparedStatement(PreparedStatement ps)
	{
		_ps = ps;
	}

	public ResultSet executeQuery() throws SQLException
	{
		return _ps.executeQuery();
	}

	public int executeUpdate() throws SQLException
	{
		return _ps.executeUpdate();
	}

	public void setInt(int i, int v) throws SQLException
	{
		_ps.setInt(i, v);
	}

	public void setString(int i, String v) throws SQLException
	{
		_ps.setString(i, v);
	}

	public void setTimestamp(int i, Timestamp v) throws SQLException
	{
		_ps.setTimestamp(i, v);
	}

	public void addBatch() throws SQLException
	{
		_ps.addBatch();
	}

	public int[] executeBatch() throws SQLException
	{
		return _ps.executeBatch();
	}

	public void clearParameters() throws SQLException
	{
		_ps.clearParameters();
	}

	public void close() throws SQLException
	{
		_ps.close();
	}
}
