/*
 * Serves one accepted socket on its own thread. The constructor reads and checks the client's
 * handshake, then acknowledges it with "OK". run then loops in the role that was requested. A
 * producer only sends records, which are enqueued with no reply. A consumer sends any object and
 * receives the next record or null. A servicer sends a name and an argument and receives a result.
 * The loop ends only when reading or writing throws, typically because the client closed. The
 * worker then unregisters from the Server and closes its socket.
 */
package com.welnomex.archiveagent;

import com.ibm.tivoli.cyn.logging.util.LogUtil;
import com.ibm.tivoli.logging.jflt.IExtendedLogger;
import com.ibm.tivoli.logging.jflt.LogLevel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Properties;

public class Worker implements Runnable
{
	private static final IExtendedLogger MSG_LOGGER = LogUtil.getMessageLogger(Server.MSGS_COMPONENT, Server.ARCHIVEAGENT_MSGS);
	private static final IExtendedLogger TRC_LOGGER = LogUtil.getTraceLogger(Server.TRACE_COMPONENT);

	private Socket _socket;
	private ObjectInputStream _in;
	private ObjectOutputStream _out;
	private String _type;
	private String _queueType;
	private String _componentID;

	public Worker(Socket socket) throws IOException, ArchiveAgentExceptionBadControlMessage
	{
		_socket = socket;
		try
		{
			// The input stream is created first. The client flushes its stream header before
			// waiting for anything, so this constructor does not deadlock.
			_in = new ObjectInputStream(socket.getInputStream());
			Object o = _in.readObject();
			// Anything other than a three-element String array is rejected. badMessage always
			// throws, so the cast on the next line is reached only for a valid array.
			if(!(o instanceof String[]) || ((String[])o).length != 3)
				badMessage("CYNAA0003I", String.valueOf(o));
			String[] msg = (String[])o;
			_type = msg[0];
			_queueType = msg[1];
			_componentID = msg[2];
			String key = null;
			// Each accepted role picks a log key; an unknown role is rejected through badMessage.
			if("producer".equals(_type))
				key = "CYNAA0010I";
			else if("consumer".equals(_type))
				key = "CYNAA0011I";
			else if("servicer".equals(_type))
				key = "CYNAA0012I";
			else
				badMessage("CYNAA0003I", _type);
			// Servicer connections carry an empty queue type, so only producers and consumers must
			// name a queue that exists.
			if(!"servicer".equals(_type) && !QueueManager.getInstance().isValidQueueType(_queueType))
				badMessage("CYNAA0007I", _queueType);
			// The output stream, and the "OK" after it, are written only once validation has
			// passed. A rejected client sees the socket close instead of an acknowledgement.
			_out = new ObjectOutputStream(socket.getOutputStream());
			_out.writeObject("OK");
			_out.flush();
			if(MSG_LOGGER.isLogging(LogLevel.INFO))
				MSG_LOGGER.message(LogLevel.INFO, this, "Worker", key, socket, _componentID);
		}
		catch(ClassNotFoundException e)
		{
			badMessage("CYNAA0003I", e.toString());
		}
		catch(IOException e)
		{
			MSG_LOGGER.message(LogLevel.ERROR, this, "Worker", "CYNAA0026E", socket);
			close();
			throw e;
		}
	}

	/**
	 * Logs the reason, closes the socket and always throws, so the caller never continues past a
	 * bad message.
	 */
	private void badMessage(String key, String arg) throws ArchiveAgentExceptionBadControlMessage
	{
		MSG_LOGGER.message(LogLevel.INFO, this, "Worker", key, arg);
		close();
		throw new ArchiveAgentExceptionBadControlMessage(key + " " + arg);
	}

	private void close()
	{
		try
		{
			_socket.close();
		}
		catch(IOException e)
		{
		}
	}

	public void run()
	{
		// Registered for the whole life of the loop, so dumpState can list live workers. The
		// finally block always unregisters.
		Server.getInstance().registerWorker(this);
		try
		{
			while(true)
			{
				if("producer".equals(_type))
				{
					try
					{
						// A class that cannot be loaded loses only that one record. The stream
						// stays usable and the loop goes on.
						QueueManager.getInstance().enqueue(_queueType, _in.readObject());
					}
					catch(ClassNotFoundException e)
					{
						MSG_LOGGER.message(LogLevel.INFO, this, "run", "CYNAA0004I", e);
					}
					continue;
				}
				Object reply = null;
				if("consumer".equals(_type))
				{
					// The consumer's request object only signals "send the next one"; its content
					// is not used.
					_in.readObject();
					reply = QueueManager.getInstance().dequeue(_queueType);
				}
				else
					reply = service((String)_in.readObject(), _in.readObject());
				_out.writeObject(reply);
				_out.flush();
				// reset after each reply keeps the stream from holding references to every object
				// it has sent.
				_out.reset();
			}
		}
		catch(Exception e)
		{
			TRC_LOGGER.exception(LogLevel.DEBUG_MID, this, "run", e);
		}
		finally
		{
			Server.getInstance().unregisterWorker(this);
			Thread.currentThread().setName("Worker:" + _type + ":" + _queueType);
			if(MSG_LOGGER.isLogging(LogLevel.DEBUG_MIN))
				MSG_LOGGER.message(LogLevel.DEBUG_MIN, this, "run", "CYNAA0005D", Thread.currentThread().getName(), _componentID);
			close();
		}
	}

	/**
	 * ping returns "ArchiveAgent <id> up since <start date>". dumpState returns a map with four
	 * entries: server, workers, dbagents and dbconnectionpool. putData adds its argument to the
	 * "smf" queue. Any other name is logged. Every case except ping and dumpState replies null.
	 */
	private Object service(String name, Object arg)
	{
		Server server = Server.getInstance();
		if("ping".equals(name))
			return "ArchiveAgent " + server.getComponentId() + " up since " + server.getStartDate();
		if("dumpState".equals(name))
		{
			HashMap map = new HashMap();
			map.put("server", server.getState());
			map.put("workers", server.getWorkerState());
			map.put("dbagents", server.getDBAgentsState());
			map.put("dbconnectionpool", server.getDBConnectionPoolState());
			return map;
		}
		if("putData".equals(name))
			QueueManager.getInstance().enqueue("smf", arg);
		else
			MSG_LOGGER.message(LogLevel.INFO, this, "run", "CYNAA0004I", name);
		return null;
	}

	public Object getState()
	{
		Properties p = new Properties();
		p.setProperty("worker.type", _type);
		p.setProperty("worker.queuetype", _queueType);
		p.setProperty("worker.componentid", _componentID);
		p.setProperty("worker.socket", _socket.toString());
		return p;
	}
}
