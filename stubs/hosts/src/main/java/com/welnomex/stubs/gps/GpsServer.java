// Stands in for the GPS server, the outside correlation server that ties together the parts of a
// request crossing servers: it gives tokens permanent tokens and releases requests back to the
// publish server through GpsPsGateway.
package com.welnomex.stubs.gps;

import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.WelnomexService;
import com.welnomex.model.RequestRecord;
import com.welnomex.sam.gps.GpsPsGateway;
import com.welnomex.sam.gps.GpsServiceIntf;
import com.welnomex.sam.gps.GpsUnavailableException;

import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public class GpsServer extends WelnomexService implements GpsServiceIntf
{
	private static Log log = new Log(GpsServer.class);
	private static GpsServer server;

	private Map tokens = new HashMap();
	private Map gateways = new HashMap();

	private synchronized String permanent(String token)
	{
		if (token == null)
			return null;
		String p = (String) tokens.get(token);
		if (p == null)
		{
			p = "P" + (tokens.size() + 1);
			tokens.put(token, p);
		}
		return p;
	}

	private synchronized GpsPsGateway gateway(String psId) throws GpsUnavailableException
	{
		GpsPsGateway g = (GpsPsGateway) gateways.get(psId);
		if (g == null)
		{
			g = new GpsPsGateway(psId);
			gateways.put(psId, g);
		}
		return g;
	}

	public String[] getPermanentTokens(String psId, String[] t)
	{
		String[] p = new String[t.length];
		for (int i = 0; i < t.length; i++)
			p[i] = permanent(t[i]);
		log.info("GPS_PERMANENT_TOKENS", new Object[] { psId, java.util.Arrays.asList(t), java.util.Arrays.asList(p) });
		return p;
	}

	public void gpsEvent(String psId, int eventType, String serverId, String threadId, String queueName, String token,
		long timeMillis, boolean destructiveGet, long threadStartTimeMillis)
	{
		log.info("GPS_EVENT", new Object[] { String.valueOf(eventType), serverId, threadId, token, permanent(token), queueName });
	}

	public void processThreadEnd(String psId, String serverId, String threadId, long threadStartTimeMillis, boolean sampled)
	{
		log.info("GPS_THREAD_END", new Object[] { psId, serverId, threadId, String.valueOf(sampled) });
		try
		{
			gateway(psId).releaseGpsRequest(serverId, threadId, sampled);
		}
		catch (GpsUnavailableException e)
		{
			log.error("ERROR", e);
		}
	}

	public void pushRequestRecord(String psId, RequestRecord record)
	{
		if (record == null)
			log.info("GPS_REQUEST_RECORD", psId);
		else
			log.info("GPS_REQUEST_RECORD", new Object[] { psId, record.getProbeId(), record.getThreadID(), record.getRequestName() });
	}

	// GpsServer                                  joins the kernel as GPS
	// GpsServer release <psId> <probeId> <threadId> [count]  only releases, then exits
	public static void main(String[] args) throws Exception
	{
		if (args.length > 0 && "release".equals(args[0]))
		{
			int count = args.length > 4 ? Integer.parseInt(args[4]) : 1;
			GpsPsGateway g = new GpsPsGateway(args[1]);
			for (int i = 0; i < count; i++)
				g.releaseGpsRequest(args[2], args[3], true);
			while (g.getPsQueueInfo().indexOf("size=0 ") < 0)
				Thread.sleep(100);
			Thread.sleep(500);
			log.info("GPS_RELEASED", g.getPsQueueInfo());
			System.exit(0);
		}
		server = new GpsServer();
		UnicastRemoteObject.exportObject(server, 0);
		log.info("GPS_JOINED", server.join(server, new ServiceAttribute("GPS", "gps-1", 0)));
	}
}
