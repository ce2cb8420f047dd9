// Stands in for a data collector hosted in a monitored application server: the sender of its
// collector-protocol stream to a publish server's PORT_PS.
//
// Input, one record per line (blank lines and lines starting with # are skipped):
//   init P1 C A S [type]     init record 101: probe id, cluster, admin server, app server,
//                            app server type (default 200)
//   header                   packet header; its count is the number of records up to the next
//                            header or the end of the text given to send()
//   start 7 R App /u [user]  record 4, request start of thread 7 (wall clock = now)
//   end 7 [ms]               record 5, end of thread 7, ms after its start (default: now)
//   rate 550 550 550 550 [1] record 39, sampling rates l1 l2 l3 default in hundredths of a
//                            percent, use-default flag
//   rec 9 i7 b1 l0 h2 sName  any record: type, then fields b byte, h short, i int, l long,
//                            s UTF string (a lone s is ""); the two end bytes are added
//   sleep 500                wait 500 ms before the next line
// Records before the first header of a text are written bare (the init record).
package com.welnomex.stubs.collector;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class CollectorSender
{
	// Records of each type built by this process since the command agent's last resetSmfData().
	static int[] cSent = new int[256];

	private Socket mSocket;
	private DataOutputStream mOut;
	private HashMap mStarts = new HashMap();

	public CollectorSender(String host, int port) throws IOException
	{
		this(host, port, 2000);
	}

	public CollectorSender(String host, int port, int version) throws IOException
	{
		mSocket = new Socket(host, port);
		mOut = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
		mOut.writeInt(version);
		mOut.writeByte(100);
		mOut.writeByte(3);
		mOut.writeByte(1);
		mOut.writeLong(System.currentTimeMillis());
		end(mOut);
		mOut.flush();
	}

	public Socket getSocket()
	{
		return mSocket;
	}

	public void send(String text) throws Exception
	{
		String[] lines = text.split("\n");
		ArrayList packet = null;
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i].trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			if (line.equals("header"))
			{
				flush(packet);
				packet = new ArrayList();
			}
			else if (line.startsWith("sleep "))
			{
				flush(packet);
				Thread.sleep(Long.parseLong(line.substring(6).trim()));
			}
			else if (packet == null)
			{
				mOut.write(record(line));
				mOut.flush();
			}
			else
				packet.add(record(line));
		}
		flush(packet);
	}

	private void flush(ArrayList packet) throws IOException
	{
		if (packet == null || packet.size() == 0)
			return;
		mOut.writeByte(0);
		mOut.writeInt(packet.size());
		end(mOut);
		for (int i = 0; i < packet.size(); i++)
			mOut.write((byte[]) packet.get(i));
		mOut.flush();
		packet.clear();
	}

	private byte[] record(String line) throws IOException
	{
		StringTokenizer st = new StringTokenizer(line);
		String kind = st.nextToken();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (kind.equals("init"))
		{
			out.writeByte(101);
			String probe = st.nextToken(), cluster = st.nextToken(), admin = st.nextToken(), server = st.nextToken();
			out.writeByte(st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 200);
			out.write(new byte[] { 6, 1, 0 });
			out.writeUTF(probe);
			out.writeUTF(cluster);
			out.writeUTF(admin);
			out.writeUTF(server);
			out.writeInt(0);
		}
		else if (kind.equals("start") || kind.equals("end"))
		{
			Integer thread = Integer.valueOf(st.nextToken());
			long now = System.currentTimeMillis();
			if (kind.equals("start"))
				mStarts.put(thread, Long.valueOf(now));
			else if (st.hasMoreTokens())
				now = ((Long) mStarts.get(thread)).longValue() + Long.parseLong(st.nextToken());
			out.writeByte(kind.equals("start") ? 4 : 5);
			out.writeInt(thread.intValue());
			out.writeByte(1);
			out.writeInt((int) (now / 1000));
			out.writeInt((int) (now % 1000) * 1000);
			out.writeLong(0);
			if (kind.equals("start"))
			{
				out.writeByte(1);
				out.writeUTF(st.nextToken());
				out.writeUTF(st.nextToken());
				out.writeUTF(st.nextToken());
				out.writeUTF(st.hasMoreTokens() ? st.nextToken() : "");
			}
			out.writeByte(3);
		}
		else if (kind.equals("rate"))
		{
			out.writeByte(39);
			for (int i = 0; i < 4; i++)
				out.writeInt(Integer.parseInt(st.nextToken()));
			out.writeByte(st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0);
		}
		else if (kind.equals("rec"))
		{
			out.writeByte(Integer.parseInt(st.nextToken()));
			while (st.hasMoreTokens())
			{
				String field = st.nextToken();
				char type = field.charAt(0);
				String value = field.substring(1);
				if (type == 'b')
					out.writeByte(Integer.parseInt(value));
				else if (type == 'h')
					out.writeShort(Integer.parseInt(value));
				else if (type == 'i')
					out.writeInt(Integer.parseInt(value));
				else if (type == 'l')
					out.writeLong(Long.parseLong(value));
				else if (type == 's')
					out.writeUTF(value);
				else
					throw new IOException("Unknown field " + field + " in: " + line);
			}
		}
		else
			throw new IOException("Unknown record: " + line);
		end(out);
		byte[] record = bytes.toByteArray();
		cSent[record[0] & 0xFF]++;
		return record;
	}

	private static void end(DataOutputStream out) throws IOException
	{
		out.writeByte(127);
		out.writeByte(127);
	}

	public void close() throws IOException
	{
		mSocket.close();
	}
}
