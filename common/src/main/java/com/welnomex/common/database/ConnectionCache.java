/*
 * Pools JDBC connections per URL and user, keeping returned connections in a FIFO idle list and
 * counting how many it has opened. getInstance returns one shared cache per url|user key and loads
 * the driver class when that cache is first created. getConnection reuses an idle connection or
 * opens a new one, and releaseConnection rolls back pending work before putting the connection
 * back. addState writes each cache's open and idle counts into a Properties for
 * DbConnectionDriver.
 */
package com.welnomex.common.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;

public class ConnectionCache
{
	private static HashMap _caches = new HashMap();

	private String _url;
	private String _user;
	private String _password;
	private LinkedList _idle = new LinkedList();
	private int _open;

	private ConnectionCache(String url, String user, String password)
	{
		_url = url;
		_user = user;
		_password = password;
	}

	public static ConnectionCache getInstance(String driver, String url, String user, String password)
	{
		synchronized(_caches)
		{
			// The password is not part of the key, so a later call with the same URL and user but
			// another password gets the cache created first.
			String key = url + "|" + user;
			ConnectionCache cc = (ConnectionCache)_caches.get(key);
			if(cc == null)
			{
				try
				{
					Class.forName(driver);
				}
				catch(Exception e)
				{
				}
				cc = new ConnectionCache(url, user, password);
				_caches.put(key, cc);
			}
			return cc;
		}
	}

	public Connection getConnection() throws SQLException
	{
		synchronized(this)
		{
			if(!_idle.isEmpty())
				return (Connection)_idle.removeFirst();
		}
		// Connecting outside the lock keeps a slow connect from blocking callers that only need an
		// idle connection; nothing caps how many connections are opened.
		Connection c = DriverManager.getConnection(_url, _user, _password);
		synchronized(this)
		{
			_open++;
		}
		return c;
	}

	public void releaseConnection(Connection c)
	{
		try
		{
			// Rolling back uncommitted work and restoring autocommit means the next borrower
			// always gets a connection in autocommit mode with no leftover transaction.
			if(!c.getAutoCommit())
			{
				c.rollback();
				c.setAutoCommit(true);
			}
			synchronized(this)
			{
				_idle.addLast(c);
			}
		}
		catch(SQLException e)
		{
			// A connection whose reset fails is taken off the open count and closed instead of
			// joining the idle list.
			synchronized(this)
			{
				_open--;
			}
			try
			{
				c.close();
			}
			catch(SQLException x)
			{
			}
		}
	}

	static void addState(Properties p)
	{
		synchronized(_caches)
		{
			Iterator it = _caches.values().iterator();
			while(it.hasNext())
			{
				ConnectionCache cc = (ConnectionCache)it.next();
				synchronized(cc)
				{
					// Keys are the cache URL plus .open or .idle, so the user is not part of the
					// reported name.
					p.setProperty(cc._url + ".open", String.valueOf(cc._open));
					p.setProperty(cc._url + ".idle", String.valueOf(cc._idle.size()));
				}
			}
		}
	}
}
