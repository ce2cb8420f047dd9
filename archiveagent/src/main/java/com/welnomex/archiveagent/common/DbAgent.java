/*
 * Drains one queue type from the in-process consumer and writes each record to the database. Each
 * record is routed by its runtime type to a table, together with a probe ID from the probe
 * reference table and a time value. Writing relies on the generic insert method. Insert turns the
 * record's readable bean properties, or its map entries, plus the extra values into a
 * parameterised insert that uses only the columns that table has. Column lists are read once from
 * database metadata and cached for all agents. RequestDataBuffer uses the same insert. A failed
 * record is logged and dropped, and the thread keeps polling until shutdown clears its active
 * flag.
 */
package com.welnomex.archiveagent.common;

import com.welnomex.archiveagent.ArchiveAgentExceptionCommunication;
import com.welnomex.archiveagent.Consumer;
import com.welnomex.archiveagent.Server;
import com.welnomex.common.database.SequenceGen;
import com.welnomex.model.CTGSRStat;
import com.welnomex.model.ExecutionContext;
import com.welnomex.model.GarbageCollectionRecord;
import com.welnomex.model.MQISRStat;
import com.welnomex.model.PmiStatRecord;
import com.welnomex.model.PortalAuthAcRecord;
import com.welnomex.model.PortalContentAccessRecord;
import com.welnomex.model.PortalCredentialVaultRecord;
import com.welnomex.model.PortalRequestSummary;
import com.welnomex.model.ProbeStatsRecord;
import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.SmfDailyRecord;
import com.welnomex.model.TrapMethodTrace;
import com.welnomex.model.TrapStackTrace;
import com.welnomex.model.TrapThreadDump;
import com.welnomex.model.WbiRequestSummary;
import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DbAgent extends Thread
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(Server.TRACE_COMPONENT);

	/**
	 * Table name (as passed in) → lowercase column names in metadata order. It is static so every
	 * agent and RequestDataBuffer share one cache, and access is guarded by synchronizing on the
	 * map.
	 */
	private static HashMap _columns = new HashMap();

	private Configuration _config;
	private String _queueType;
	private int _sleepTime;
	private RefTable _probes;
	private SequenceGen _trapSeq;
	/**
	 * volatile so that shutdown, called from another thread, is seen by the polling loop.
	 */
	private volatile boolean _active = true;
	/**
	 * Last table a write touched, used only so the error message names where the failure happened.
	 */
	private String _table;

	public DbAgent(Configuration config, String queueType, int sleepTime, RefTable probes)
	{
		super("DbAgent-" + queueType);
		_config = config;
		_queueType = queueType;
		_sleepTime = sleepTime;
		_probes = probes;
		// Only trap agents get a trap ID sequence. writeTrap runs only when it exists, so map
		// records on other queues are reported as unknown.
		if("trap".equals(queueType))
		{
			_trapSeq = new SequenceGen(config.getDbAccess(), "TRAP_HISTORY", config.TRAP_SEQ_BLOCK);
			_trapSeq.setConnectionCache(config.getConnectionCache());
		}
	}

	public void run()
	{
		Consumer consumer = null;
		while(_active)
		{
			try
			{
				// The consumer is obtained lazily and again after a communication failure, which
				// sets it back to null.
				if(consumer == null)
					consumer = Server.getInstance().getArchiveAgentService().getInProcessConsumer(_queueType);
				Object o = consumer.dequeue();
				if(o != null)
					write(o);
				else
					Thread.sleep(_sleepTime);
			}
			catch(ArchiveAgentExceptionCommunication e)
			{
				TRC_LOGGER.exception(LogLevel.ERROR, this, "run", e);
				consumer = null;
			}
			catch(InterruptedException e)
			{
			}
			catch(Exception e)
			{
				// Any other failure is logged, then the thread sleeps so a repeating error does
				// not spin the CPU.
				TRC_LOGGER.exception(LogLevel.ERROR, this, "run", e);
				try
				{
					Thread.sleep(_sleepTime);
				}
				catch(InterruptedException ie)
				{
				}
			}
		}
	}

	public void shutdown()
	{
		_active = false;
		// interrupt cuts short a sleep in progress. A write in progress is allowed to finish
		// first.
		interrupt();
	}

	private void write(Object o)
	{
		Connection conn = null;
		// Cleared per record so the error message shows the table of this record, not one from an
		// earlier record.
		_table = null;
		try
		{
			conn = _config.getConnectionCache().getConnection();
			write(conn, o);
		}
		catch(Exception e)
		{
			TRC_LOGGER.exception(LogLevel.ERROR, this, "write", e);
			MSG_LOGGER.message(LogLevel.ERROR, this, "write", "CYNAA0029E", e, _table);
		}
		finally
		{
			// The connection is always given back to the cache, whether the write succeeds or
			// fails.
			if(conn != null)
				_config.getConnectionCache().releaseConnection(conn);
		}
	}

	/**
	 * The first matching instanceof wins, so the order of checks decides routing. Anything
	 * unmatched, including null, is only logged with its class name.
	 */
	private void write(Connection conn, Object o) throws Exception
	{
		if(o instanceof PmiStatRecord)
			put(conn, "PMISTATS", o, values(((PmiStatRecord)o).getProbeId(), ((PmiStatRecord)o).getCurrentTime()));
		else if(o instanceof MQISRStat)
		{
			MQISRStat r = (MQISRStat)o;
			List stats = r.getStats();
			// One MQI_QUEUE_SR_OVERVIEW row per long[] entry: element 0 becomes stattype (short),
			// 1 becomes intvalue (int), 2 becomes longvalue. For example {3, 7, 9000} gives
			// stattype 3, intvalue 7, longvalue 9000.
			for(int i=0; i<stats.size(); i++)
			{
				long[] s = (long[])stats.get(i);
				HashMap v = new HashMap();
				v.put("probe_id", r.getOctigateID());
				v.put("current_time", new Timestamp(r.getCollectionTime()));
				// The narrowing casts keep only the low bits, so values outside short or int range
				// change.
				v.put("stattype", new Short((short)s[0]));
				v.put("intvalue", new Integer((int)s[1]));
				v.put("longvalue", new Long(s[2]));
				put(conn, "MQI_QUEUE_SR_OVERVIEW", r, v);
			}
		}
		else if(o instanceof CTGSRStat)
			put(conn, "CTG_SR_OVERVIEW", o, values(((CTGSRStat)o).getOctigateID(), new Timestamp(((CTGSRStat)o).getCollectionTime())));
		else if(o instanceof PortalAuthAcRecord)
			put(conn, "PORTALSTATS", o, values(((PortalAuthAcRecord)o).getOctigateID(), ((PortalAuthAcRecord)o).getCurrentTime()));
		else if(o instanceof PortalContentAccessRecord)
			put(conn, "PORTALSTATS", o, values(((PortalContentAccessRecord)o).getOctigateID(), ((PortalContentAccessRecord)o).getCurrentTime()));
		else if(o instanceof PortalCredentialVaultRecord)
			put(conn, "PORTALSTATS", o, values(((PortalCredentialVaultRecord)o).getOctigateID(), ((PortalCredentialVaultRecord)o).getCurrentTime()));
		else if(o instanceof PortalRequestSummary)
		{
			PortalRequestSummary r = (PortalRequestSummary)o;
			Map v = values(r.getOctigateID(), r.getTime());
			// Both lists share the one values map. putAll overwrites its seq entry, so seq starts
			// again at 0 for the portlet rows.
			putAll(conn, "PORTALOVERVIEW", r.getPortalStats(), v);
			putAll(conn, "PORTALOVERVIEW", r.getPortletStats(), v);
		}
		else if(o instanceof WbiRequestSummary)
		{
			WbiRequestSummary r = (WbiRequestSummary)o;
			putAll(conn, "WBI_REQUEST_OVERVIEW", r.getWbiStats(), values(r.getOctigateID(), r.getTime()));
		}
		else if(o instanceof ProbeStatsRecord)
		{
			ProbeStatsRecord r = (ProbeStatsRecord)o;
			// One SERVERSTAT row per map entry: the key is the probe name, and the value is the
			// bean whose properties fill the row.
			Iterator it = r.getProbeStatsMap().entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				put(conn, "SERVERSTAT", e.getValue(), values((String)e.getKey(), new Timestamp(r.getTime())));
			}
		}
		else if(o instanceof GarbageCollectionRecord)
		{
			GarbageCollectionRecord r = (GarbageCollectionRecord)o;
			// The start wall clock is divided by 1000 before use as Timestamp milliseconds; for
			// example 1700000000000000 becomes 1700000000000.
			put(conn, "GC_DATA", r, values(r.getOctigateID(), new Timestamp(r.getStartWallClock() / 1000)));
		}
		else if(o instanceof MarshalledObject)
		{
			// The whole MarshalledObject is serialized again into a byte array. The row gets only
			// that array and the current time, because no record is passed.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(o);
			out.close();
			HashMap v = new HashMap();
			v.put("heapdump", bytes.toByteArray());
			v.put("currenttime", new Timestamp(System.currentTimeMillis()));
			put(conn, "HEAP_DATA", null, v);
		}
		else if(o instanceof SmfDailyRecord)
			put(conn, "VOLUMESTAT", o, values(((SmfDailyRecord)o).getProbeID(), ((SmfDailyRecord)o).getDate()));
		else if(o instanceof Map && _trapSeq != null)
			writeTrap(conn, (Map)o);
		else
			MSG_LOGGER.message(LogLevel.INFO, this, "write", "CYNAA0004I", o == null ? null : o.getClass().getName());
	}

	/**
	 * Writes one TRAP_HISTORY row under a new trap ID, then detail rows keyed by the same ID. The
	 * detail can be one row per stack frame, one row holding the thread dump bytes, or
	 * method-trace rows.
	 */
	private void writeTrap(Connection conn, Map trap) throws Exception
	{
		Integer trapid = new Integer(_trapSeq.getNextKey());
		Map v = values((String)trap.get("probeId"), trap.get("trapDate"));
		v.put("trapid", trapid);
		// A copy is used for the history row so that actiontype and threadid stay out of v, which
		// is reused for the method-trace rows.
		HashMap h = new HashMap(v);
		h.put("actiontype", trap.get("actionCode"));
		if(trap.get("executionContext") instanceof ExecutionContext)
			h.put("threadid", new Integer(((ExecutionContext)trap.get("executionContext")).getThreadId()));
		// The trap map itself is also passed as the record, so any of its keys that match column
		// names are stored too. Keys in h override them.
		put(conn, "TRAP_HISTORY", trap, h);
		Object detail = trap.get("detail");
		if(detail instanceof TrapStackTrace)
		{
			String[] frames = ((TrapStackTrace)detail).getStackTrace();
			// A null frame array writes no rows. seq is the frame's 0-based index in the array.
			for(int i=0; frames != null && i<frames.length; i++)
			{
				HashMap f = new HashMap();
				f.put("trapid", trapid);
				f.put("seq", new Integer(i));
				f.put("frame", frames[i]);
				put(conn, "TRAP_STACK_TRACE", null, f);
			}
		}
		else if(detail instanceof TrapThreadDump)
		{
			InputStream in = ((TrapThreadDump)detail).getDumpStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			// The dump stream is read a byte at a time to its end and stored as one byte array.
			while((b = in.read()) != -1)
				bytes.write(b);
			HashMap d = new HashMap();
			d.put("trapid", trapid);
			d.put("dump", bytes.toByteArray());
			put(conn, "TRAP_THREAD_DUMP", null, d);
		}
		else if(detail instanceof TrapMethodTrace)
			putAll(conn, "TRAP_METHOD_DETAIL", ((TrapMethodTrace)detail).getMethodTrace(), v);
	}

	/**
	 * Builds the two values that most rows share. The probe name is turned into a numeric ID by
	 * the reference table.
	 */
	private Map values(String probe, Object time)
	{
		HashMap v = new HashMap();
		v.put("probeid", new Integer(_probes.getId(probe)));
		v.put("currenttime", time);
		return v;
	}

	/**
	 * A null list writes nothing. seq is set to the 0-based position of each record in v, so the
	 * caller's map holds the last index afterwards.
	 */
	private void putAll(Connection conn, String table, List records, Map v) throws Exception
	{
		for(int i=0; records != null && i<records.size(); i++)
		{
			v.put("seq", new Integer(i));
			put(conn, table, records.get(i), v);
		}
	}

	/**
	 * Records the table before inserting, so a failure is reported against it.
	 */
	private void put(Connection conn, String table, Object record, Map v) throws Exception
	{
		_table = table;
		insert(conn, table, record, v);
	}

	/**
	 * Values from the map are applied after the record's own properties, so they win on a name
	 * clash. Only non-null values whose lowercase name matches a column of the table are inserted,
	 * in the column order from metadata.
	 */
	public static void insert(Connection conn, String table, Object record, Map values) throws Exception
	{
		List cols = columns(conn, table);
		HashMap props = new HashMap();
		// Map records give their keys, lowercased, as property names.
		if(record instanceof Map)
		{
			Iterator it = ((Map)record).entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				props.put(String.valueOf(e.getKey()).toLowerCase(), e.getValue());
			}
		}
		else if(record != null)
		{
			addProperties(record, props);
			// Request-level records also add the properties of their lock-contention details.
			// These can overwrite same-named properties of the record.
			if(record instanceof RequestLevelRecord)
				addProperties(((RequestLevelRecord)record).getLockContentionDetails(), props);
		}
		if(values != null)
		{
			Iterator it = values.entrySet().iterator();
			while(it.hasNext())
			{
				Map.Entry e = (Map.Entry)it.next();
				props.put(String.valueOf(e.getKey()).toLowerCase(), e.getValue());
			}
		}
		StringBuffer names = new StringBuffer();
		StringBuffer marks = new StringBuffer();
		ArrayList args = new ArrayList();
		for(int i=0; i<cols.size(); i++)
		{
			Object val = props.get(cols.get(i));
			if(val == null)
				continue;
			// Plain java.util.Date values become Timestamps so the driver gets a SQL type.
			if(val instanceof java.util.Date && !(val instanceof Timestamp))
				val = new Timestamp(((java.util.Date)val).getTime());
			else if(val instanceof List)
			{
				// A List is stored as its elements joined by commas; for example [a, b, c] becomes
				// "a,b,c".
				StringBuffer sb = new StringBuffer();
				for(int j=0; j<((List)val).size(); j++)
					sb.append(j == 0 ? "" : ",").append(((List)val).get(j));
				val = sb.toString();
			}
			// Column names are double-quoted and lowercase, and each column gets one ?
			// placeholder, keeping names, marks and args in step.
			names.append(args.isEmpty() ? "\"" : ", \"").append(cols.get(i)).append("\"");
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(val);
		}
		// Only the table name and metadata column names are concatenated into the SQL; every value
		// is bound as a parameter.
		PreparedStatement ps = conn.prepareStatement("insert into " + table + " (" + names + ") values (" + marks + ")");
		try
		{
			for(int i=0; i<args.size(); i++)
				ps.setObject(i + 1, args.get(i));
			ps.executeUpdate();
		}
		finally
		{
			// The statement is closed whether executeUpdate succeeds or fails.
			ps.close();
		}
	}

	private static List columns(Connection conn, String table) throws Exception
	{
		synchronized(_columns)
		{
			List cols = (List)_columns.get(table);
			if(cols == null)
			{
				cols = new ArrayList();
				// Metadata is queried with the table name in lowercase, and the column names are
				// lowercased to match the property names.
				ResultSet rs = conn.getMetaData().getColumns(null, null, table.toLowerCase(), null);
				while(rs.next())
					cols.add(rs.getString("COLUMN_NAME").toLowerCase());
				rs.close();
				_columns.put(table, cols);
			}
			return cols;
		}
	}

	/**
	 * Copies every readable bean property except getClass into the map under its lowercase name,
	 * using the value the getter returns now.
	 */
	private static void addProperties(Object bean, Map props) throws Exception
	{
		PropertyDescriptor[] pds = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
		for(int i=0; i<pds.length; i++)
		{
			if(pds[i].getReadMethod() != null && !"class".equals(pds[i].getName()))
				props.put(pds[i].getName().toLowerCase(), pds[i].getReadMethod().invoke(bean, new Object[0]));
		}
	}
}
