/*
 * Implements psi and the trap-config notifications as one socket round trip per call. Each public
 * method wraps a fixed query type in a header and passes it to query. query writes a fixed
 * preamble and the serialized request, reads back a QueryResult and returns its list. Any failure
 * surfaces as a RemoteException naming the query type and endpoint.
 */
package com.welnomex.publish;

import com.welnomex.kernel.common.TrapConfig;
import com.welnomex.kernel.common.TrapConfigNotification;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.ArrayList;

public class pe implements psi, TrapConfigNotification, Serializable
{
	private String mHost;
	private int mPort;
	private int mBufferSize;

	public pe(String host, int port, int bufferSize)
	{
		mHost = host;
		mPort = port;
		mBufferSize = bufferSize;
	}

	public void restartService() throws RemoteException
	{
		query(new QueryHeader(9, null, null));
	}

	public void stopPS() throws RemoteException
	{
		query(new QueryHeader(9999, null, null));
	}

	public String ping() throws RemoteException
	{
		// Expects a non-empty result whose first element is a String.
		return (String) query(new QueryHeader(10, null, null)).get(0);
	}

	public void changeLogLevel(int level) throws RemoteException
	{
		// The level travels as text in the header's thread ID field.
		query(new QueryHeader(11, null, String.valueOf(level)));
	}

	public ArrayList getPsStatus() throws RemoteException
	{
		return query(new QueryHeader(1000, null, null));
	}

	public void updatedTrapConfig(TrapConfig trapConfig) throws RemoteException
	{
		query(new TrapConfigQuery(6, trapConfig));
	}

	public void removedTrapConfig(TrapConfig trapConfig) throws RemoteException
	{
		query(new TrapConfigQuery(7, trapConfig));
	}

	ArrayList query(QueryHeaderIntf header) throws RemoteException
	{
		Socket socket = null;
		try
		{
			socket = new Socket(mHost, mPort);
			socket.setSendBufferSize(mBufferSize);
			DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// This preamble goes out before any serialized data, in exactly this order and with
			// these field widths.
			dos.writeInt(2000);
			dos.writeByte(ProtocolConstants.INIT_RECORD);
			dos.writeByte(ProtocolConstants.PLATFORM_UNKNOWN);
			dos.writeByte(0);
			dos.writeLong(System.currentTimeMillis());
			dos.writeByte(127);
			dos.writeByte(127);
			dos.writeByte(ProtocolConstants.INIT_PS_RECORD);
			dos.writeUTF("");
			dos.writeUTF("");
			dos.writeByte(127);
			dos.writeByte(127);
			ArrayList request = new ArrayList();
			request.add(header);
			// Wrapping dos puts the serialization header after the preamble in the same buffer,
			// and the flush then pushes both out.
			ObjectOutputStream oos = new ObjectOutputStream(dos);
			oos.writeObject(request);
			oos.flush();
			// Built only after the flush, because its constructor blocks while reading the reply's
			// stream header.
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			QueryResult result = (QueryResult) ois.readObject();
			return result.getResult();
		}
		catch (Exception e)
		{
			throw new RemoteException("Query " + header.getQueryType() + " to " + mHost + ":" + mPort + " failed", e);
		}
		finally
		{
			try
			{
				// Each query uses a new socket. Close errors are ignored so they cannot replace
				// the result or the earlier exception.
				if (socket != null)
					socket.close();
			}
			catch (Exception e)
			{
			}
		}
	}
}
