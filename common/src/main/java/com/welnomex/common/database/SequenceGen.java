/*
 * Hands out integer keys for one table from blocks reserved in the sequencegen table, so the
 * database is touched once per blockSize keys. getNextKey is synchronized, and when the current
 * block is used up it reserves the next one in a transaction. That transaction runs on a
 * ConnectionCache connection if setConnectionCache was called, otherwise on the shared DbAccess
 * connection.
 */
package com.welnomex.common.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SequenceGen
{
	private DbAccess _dba;
	private ConnectionCache _cc;
	private String _tableName;
	private int _blockSize;
	private int _next;
	private int _end;

	public SequenceGen(DbAccess dba, String tableName, int blockSize)
	{
		_dba = dba;
		_tableName = tableName;
		_blockSize = blockSize;
	}

	public void setConnectionCache(ConnectionCache cc)
	{
		_cc = cc;
	}

	public synchronized int getNextKey() throws SQLException
	{
		// _next and _end both start at 0, so the first call always reserves a block.
		if(_next >= _end)
		{
			Connection c = _cc != null ? _cc.getConnection() : _dba.getConnection();
			try
			{
				c.setAutoCommit(false);
				try
				{
					_end = fetchBlock(c);
				}
				catch(SQLException dup)
				{
					c.rollback();
					_end = fetchBlock(c);
				}
				c.commit();
			}
			catch(SQLException e)
			{
				c.rollback();
				throw e;
			}
			finally
			{
				// A cached connection goes back to the pool, where it is reset to autocommit; the
				// shared DbAccess connection is left open with autocommit restored.
				if(_cc != null)
					_cc.releaseConnection(c);
				else
					c.setAutoCommit(true);
			}
			// With blockSize 10 and no row yet, fetchBlock inserts nextkey 11, so _end is 11 and
			// keys 1 to 10 are handed out; the next block updates the row to 21 and yields keys 11
			// to 20.
			_next = _end - _blockSize;
		}
		return _next++;
	}

	private int fetchBlock(Connection c) throws SQLException
	{
		PreparedStatement ps = c.prepareStatement("update sequencegen set nextkey = nextkey + ? where tablename = ?");
		ps.setInt(1, _blockSize);
		ps.setString(2, _tableName);
		int n = ps.executeUpdate();
		ps.close();
		if(n == 0)
		{
			ps = c.prepareStatement("insert into sequencegen (tablename, nextkey) values (?, ?)");
			ps.setString(1, _tableName);
			// The first block for a table starts at key 1, and the stored value is always one past
			// the last key reserved.
			ps.setInt(2, 1 + _blockSize);
			ps.executeUpdate();
			ps.close();
		}
		ps = c.prepareStatement("select nextkey from sequencegen where tablename = ?");
		ps.setString(1, _tableName);
		ResultSet rs = ps.executeQuery();
		rs.next();
		int end = rs.getInt(1);
		ps.close();
		return end;
	}
}
