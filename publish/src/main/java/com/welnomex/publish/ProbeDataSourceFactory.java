/*
 * Builds one probe data source per connected socket and keeps it in a static map keyed by the
 * remote "host:port", so other code can look it up, release it or list the connected addresses.
 * The protocol version in the init record picks the implementation class. Callers reach the one
 * shared factory through getInstance, and every access to the map goes through its synchronized
 * methods.
 */
package com.welnomex.publish;

import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProbeDataSourceFactory 
{
	private static final String COPYRIGHT = "(c) 2002 Sample Vendor Ltd.\n" +
		"All Rights Reserved\n";
		
	private static ProbeDataSourceFactory cFactory = null;
	private static HashMap cSocketRep = new HashMap();
	
	public synchronized IProbeDataSource getProbeDataSource( ProtocolInitRecord record, Socket socket )
	{
		int version = record.protocol_version;
		// The major version is the thousands part of the version number: 2005 gives 2 and picks
		// StandardDataSource, while 1010 gives 1 and any other major value falls back to
		// StandardDataSourceV1.
		int majorVersion = version / 1000;
		IProbeDataSource dataSource = null;
		if ( majorVersion == 2)
		{
			// Version 2
			dataSource = new StandardDataSource(record, socket);
		}
		else
		{
			// Version 1 or anything else
			dataSource = new StandardDataSourceV1(record, socket);
		}
		InetAddress remoteAddr = socket.getInetAddress();
		String hostAddr = remoteAddr.getHostAddress();
		int remotePort = socket.getPort();
		String socketKey = hostAddr + ":" + remotePort;
		cSocketRep.put(socketKey, dataSource);
		return dataSource;
	}

	/**
	 * The argument must be the full "host:port" key as built above; an address without a port
	 * finds nothing and the method returns null.
	 */
	public synchronized IProbeDataSource getDataSource( String ipAddrStr )
	{
		return (IProbeDataSource)cSocketRep.get(ipAddrStr);
	}

	private synchronized void setDataSource( String key, IProbeDataSource dataSource )
	{
		cSocketRep.put(key,dataSource);
	}
	
	/**
	 * Sources are matched by identity, not equals. The scan stops at the first match and only
	 * removes it after the loop, so the map is never changed while its key iterator is in use. An
	 * unknown source leaves the map unchanged.
	 */
	public synchronized void releaseDataSource( IProbeDataSource dataSource )
	{
		Set keySet = cSocketRep.keySet();
		Iterator iter = keySet.iterator();
		Object foundKey = null;
		while (iter.hasNext()) 
		{
			Object checkKey = iter.next();
			Object lookup = cSocketRep.get(checkKey);
			if (lookup == dataSource)
			{
				foundKey = checkKey;
				break;
			}
		}
		if (foundKey != null)
		{
			cSocketRep.remove(foundKey);
		}
	}
	
	public synchronized ArrayList getSocketAddresses()
	{
		// The keys are copied into a new list, so the caller can iterate it while sources are
		// registered or released.
		ArrayList socketAddr = new ArrayList( cSocketRep.keySet() );
		
		return socketAddr;
	}
	
	
	/**
	 * The first check skips locking once the factory exists; createInstance checks again under the
	 * class lock, so two threads that both see null still create only one factory.
	 */
	public static ProbeDataSourceFactory getInstance()
	{
		if (cFactory==null)
		{
			createInstance();
		}		
		
		return cFactory;
	}
	
	private static synchronized void createInstance()
	{
		if (cFactory==null)
		{
			cFactory = new ProbeDataSourceFactory();
		}
	}
	
}
