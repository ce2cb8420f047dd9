/*
 * Batches request and trace records in memory and writes them to the database once a threshold is
 * reached, or whenever writeData is called. The batch is swapped out under the lock and written
 * outside it, so callers adding records wait only for the list append. Each record is committed or
 * rolled back on its own. Request records get an ID from the REQUEST sequence, or, for two request
 * types, an ID shared through the IMSTHREADS table. Their method and event rows are then written
 * under that ID.
 */
package com.welnomex.archiveagent.requestdata;

import com.welnomex.archiveagent.Server;
import com.welnomex.archiveagent.common.Configuration;
import com.welnomex.archiveagent.common.DbAgent;
import com.welnomex.archiveagent.common.RefTable;
import com.welnomex.common.database.ConnectionCache;
import com.welnomex.common.database.SequenceGen;
import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.model.MethodRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.model.TraceRecord;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestDataBuffer
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(Server.TRACE_COMPONENT);

	private ConnectionCache _cache;
	private RefTable _probes;
	private SequenceGen _seq;
	private int _threshold;
	private ArrayList _records = new ArrayList();
	private String _table;

	public RequestDataBuffer(Configuration config, RefTable probes)
	{
		_cache = config.getConnectionCache();
		_probes = probes;
		_threshold = config.REQUESTDATA_BUFFER_THRESHOLD;
		_seq = new SequenceGen(config.getDbAccess(), "REQUEST", config.REQUEST_SEQ_BLOCK);
		_seq.setConnectionCache(_cache);
	}

	public void putData(RequestRecord record)
	{
		add(record);
	}

	public void putIMSData(RequestRecord record)
	{
		add(record);
	}

	public void putIMSAsyncData(RequestRecord record)
	{
		add(record);
	}

	public void handleTraceRecord(TraceRecord record)
	{
		add(record);
	}

	/**
	 * Whichever caller's add reaches the threshold does the write itself, on its own thread. For
	 * example, with a threshold of 500, the 500th add triggers the flush.
	 */
	private void add(Object record)
	{
		boolean full;
		synchronized(this)
		{
			_records.add(record);
			full = _records.size() >= _threshold;
		}
		if(full)
			writeData();
	}

	public void writeData()
	{
		ArrayList records;
		synchronized(this)
		{
			// The full list is handed off and replaced, so records added during the write land in
			// the new list.
			records = _records;
			_records = new ArrayList();
		}
		if(records.isEmpty())
			return;
		Connection conn = null;
		try
		{
			conn = _cache.getConnection();
			// Auto-commit is off so that each record and its child rows form one transaction.
			conn.setAutoCommit(false);
			for(int i=0; i<records.size(); i++)
			{
				_table = null;
				try
				{
					write(conn, records.get(i));
					// A commit per record means a failing record is rolled back and logged while
					// the others in the batch are kept.
					conn.commit();
				}
				catch(Exception e)
				{
					TRC_LOGGER.exception(LogLevel.ERROR, this, "writeData", e);
					MSG_LOGGER.message(LogLevel.ERROR, this, "writeData", "CYNAA0029E", e, _table);
					conn.rollback();
				}
			}
		}
		catch(Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, "writeData", e);
			MSG_LOGGER.message(LogLevel.ERROR, this, "writeData", "CYNAA0029E", e, _table);
		}
		finally
		{
			// The connection goes back to the cache even after an error. Auto-commit stays off on
			// the returned connection.
			if(conn != null)
				_cache.releaseConnection(conn);
		}
	}

	private void write(Connection conn, Object o) throws Exception
	{
		if(o instanceof TraceRecord)
		{
			put(conn, "TRACE_RECORD", o, "probeid", null, ((TraceRecord)o).getProbeID());
			return;
		}
		// Anything that is not a trace record is assumed to be a RequestRecord.
		RequestRecord r = (RequestRecord)o;
		List list = r.getMethodList();
		// Type 41 writes no REQUEST row. Each event or method entry is attached to the request ID
		// found or created in IMSTHREADS for its own tag or message ID.
		if(r.getRequestType() == 41)
		{
			for(int i=0; list != null && i<list.size(); i++)
			{
				Object e = list.get(i);
				if(e instanceof AsyncMessageEvent)
					put(conn, "IMSEVENTS", e, "requestid", imsRequestId(conn, ((AsyncMessageEvent)e).getTagID()), ((AsyncMessageEvent)e).getOctigateID());
				else if(e instanceof RequestLevelRecord)
					put(conn, "METHOD", e, "request_id", imsRequestId(conn, ((RequestLevelRecord)e).getMessageId()), ((RequestLevelRecord)e).getOctigateID());
			}
			return;
		}
		Integer id;
		// Type 40 takes its request ID from IMSTHREADS using the thread ID. A record without one
		// is logged and skipped.
		if(r.getRequestType() == 40)
		{
			if(r.getThreadID() == null)
			{
				MSG_LOGGER.message(LogLevel.ERROR, this, "write", "CYNAA0032E");
				return;
			}
			id = imsRequestId(conn, r.getThreadID());
		}
		else
			id = new Integer(_seq.getNextKey());
		// The parent row comes before its children, which all use the same ID. METHOD rows link
		// through request_id, and IMSEVENTS rows through requestid.
		put(conn, "REQUEST", r, "request_id", id, r.getProbeId());
		for(int i=0; list != null && i<list.size(); i++)
		{
			Object e = list.get(i);
			if(e instanceof RequestLevelRecord || e instanceof MethodRecord)
				put(conn, "METHOD", e, "request_id", id, r.getProbeId());
			else if(e instanceof AsyncMessageEvent)
				put(conn, "IMSEVENTS", e, "requestid", id, r.getProbeId());
		}
	}

	/**
	 * currenttime is when the row is written, not a time taken from the record.
	 */
	private void put(Connection conn, String table, Object record, String idColumn, Integer id, String probe) throws Exception
	{
		_table = table;
		HashMap v = new HashMap();
		if(id != null)
			v.put(idColumn, id);
		v.put("probeid", new Integer(_probes.getId(probe)));
		v.put("currenttime", new Timestamp(System.currentTimeMillis()));
		DbAgent.insert(conn, table, record, v);
	}

	/**
	 * Finds the request ID mapped to messageId. If none exists yet, it allocates the next REQUEST
	 * key and stores the mapping, so records arriving in any order share one ID. For example, a
	 * type-41 event tagged X arrives first and creates X→n, and a later type-40 record with thread
	 * ID X reuses n.
	 */
	private Integer imsRequestId(Connection conn, String messageId) throws Exception
	{
		_table = "IMSTHREADS";
		PreparedStatement ps = conn.prepareStatement("select REQUESTID from IMSTHREADS where MESSAGEID = ?");
		ps.setString(1, messageId);
		ResultSet rs = ps.executeQuery();
		Integer id = rs.next() ? new Integer(rs.getInt(1)) : null;
		ps.close();
		if(id == null)
		{
			id = new Integer(_seq.getNextKey());
			// The new mapping is part of the caller's open transaction, so it is rolled back along
			// with the record if a later step fails.
			ps = conn.prepareStatement("insert into IMSTHREADS (REQUESTID, MESSAGEID, CURRENTTIME) values (?, ?, ?)");
			ps.setInt(1, id.intValue());
			ps.setString(2, messageId);
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
			ps.close();
		}
		return id;
	}
}
