/*
 * Client-side implementation of the agent service. It reads host, port, component ID and allowed
 * queue types from the properties, and creates the matching local queues as it is built. Producers
 * are long-lived socket connections. Each ping, dumpState or putData opens its own short
 * "servicer" connection, sends one request, reads one reply and closes. Every connection starts
 * with the same handshake that a server-side Worker checks. In-process consumers skip the socket
 * and dequeue from the shared QueueManager.
 */
package com.welnomex.archiveagent;

import com.welnomex.archiveagent.pmi.smf.SmfDailyService;
import com.welnomex.model.SmfDailyRecord;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class ArchiveAgentServiceImpl implements ArchiveAgentService, SmfDailyService, Serializable
{
	private String _host;
	private int _port;
	private String _componentID;
	private ArrayList _validQueueTypes;

	public ArchiveAgentServiceImpl(ArchiveAgentProperties props)
	{
		_host = props.getServerHost();
		_port = props.getServerPortNumber();
		_componentID = props.getComponentID();
		// The list is copied so that later changes to the properties' list do not affect
		// validation here.
		_validQueueTypes = new ArrayList(props.getValidQueueTypes());
		// The queues live in the process-wide QueueManager. Types that already exist are left
		// alone, so building a second instance does not empty them.
		QueueManager.getInstance().createQueues(_validQueueTypes, _componentID);
	}

	public String ping() throws RemoteException
	{
		return (String)service("ping", null);
	}

	public Object dumpState() throws RemoteException
	{
		return service("dumpState", null);
	}

	public void putData(SmfDailyRecord record) throws RemoteException
	{
		service("putData", record);
	}

	public void setComponentID(String componentID)
	{
		// Only affects connections opened after this call; existing producers keep the ID they
		// sent in their handshake.
		_componentID = componentID;
	}

	public Producer getProducer(String queueType) throws ArchiveAgentExceptionInvalidQueueType, ArchiveAgentExceptionCommunication
	{
		checkQueueType(queueType);
		// Each call opens a new socket, and the caller owns it and must call close on the returned
		// producer.
		return new ClientConnection(_host, _port, "producer", queueType, _componentID);
	}

	public Consumer getInProcessConsumer(final String queueType) throws ArchiveAgentExceptionInvalidQueueType
	{
		checkQueueType(queueType);
		return new Consumer()
		{
			public Object dequeue()
			{
				// Returns null when the queue is empty, so callers poll rather than block.
				return QueueManager.getInstance().dequeue(queueType);
			}
		};
	}

	public SmfDailyService getSmfDailyService()
	{
		return this;
	}

	private void checkQueueType(String queueType) throws ArchiveAgentExceptionInvalidQueueType
	{
		// Exact, case-sensitive match against the configured list.
		if(!_validQueueTypes.contains(queueType))
			throw new ArchiveAgentExceptionInvalidQueueType(queueType);
	}

	/**
	 * Opens a fresh connection per call and closes it in finally, whether the request succeeds or
	 * fails. Communication failures surface as RemoteException with the cause kept.
	 */
	private Object service(String name, Object arg) throws RemoteException
	{
		ClientConnection c = null;
		try
		{
			c = new ClientConnection(_host, _port, "servicer", "", _componentID);
			return c.request(name, arg);
		}
		catch(ArchiveAgentExceptionCommunication e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		finally
		{
			if(c != null)
				c.close();
		}
	}

	static class ClientConnection implements Producer
	{
		/**
		 * A socket plus one object stream in each direction. Outgoing objects are either queue
		 * records (producer) or name/argument pairs (servicer).
		 */
		private Socket _socket;
		private ObjectOutputStream _out;
		private ObjectInputStream _in;

		ClientConnection(String host, int port, String workerType, String queueType, String componentID)
			throws ArchiveAgentExceptionCommunication
		{
			try
			{
				_socket = new Socket(host, port);
				_out = new ObjectOutputStream(_socket.getOutputStream());
				// Flushing the stream header before anything else matters: the peer's
				// ObjectInputStream constructor blocks until it reads that header.
				_out.flush();
				// Handshake: {worker type, queue type, component ID}. The server rejects anything
				// that is not a three-element String array.
				_out.writeObject(new String[] { workerType, queueType, componentID });
				_out.flush();
				// Created only after writing. The server builds its output stream, and so its
				// header, only after it has validated the handshake, and this constructor blocks
				// until that header arrives.
				_in = new ObjectInputStream(_socket.getInputStream());
				if(!"OK".equals(_in.readObject()))
					throw new IOException("no acknowledgement");
			}
			catch(Exception e)
			{
				// Any failure, including a reply other than "OK", closes the socket and is
				// reported with host and port, for example "myhost:9000 java.io.IOException: no
				// acknowledgement".
				close();
				throw new ArchiveAgentExceptionCommunication(host + ":" + port + " " + e, e);
			}
		}

		public synchronized void enqueue(Object o) throws ArchiveAgentExceptionCommunication
		{
			try
			{
				_out.writeObject(o);
				_out.flush();
				// reset clears the stream's back-reference table. Without it, a record object sent
				// again after being changed would arrive as a reference to its first state, and
				// every sent object would stay reachable.
				_out.reset();
			}
			catch(IOException e)
			{
				close();
				throw new ArchiveAgentExceptionCommunication(e.toString(), e);
			}
		}

		Object request(String name, Object arg) throws ArchiveAgentExceptionCommunication
		{
			try
			{
				// The server reads exactly two objects per request, the name then the argument
				// (which may be null), and answers with one object.
				_out.writeObject(name);
				_out.writeObject(arg);
				_out.flush();
				return _in.readObject();
			}
			catch(Exception e)
			{
				throw new ArchiveAgentExceptionCommunication(e.toString(), e);
			}
		}

		public void close()
		{
			try
			{
				// Closing the socket also closes both streams. Errors are ignored, so close can be
				// called more than once.
				if(_socket != null)
					_socket.close();
			}
			catch(IOException e)
			{
			}
		}
	}
}
