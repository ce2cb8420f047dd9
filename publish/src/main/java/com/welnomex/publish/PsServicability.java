package com.welnomex.publish;

import com.welnomex.archiveagent.ArchiveAgentService;
import com.welnomex.common.log.Log;
import com.welnomex.kernel.common.WelnomexServiceIntf;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.LookupAgent;
import com.welnomex.kernel.common.LookupAgentFactory;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.ServiceProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;

/**
 * Provides methods for ping, dumping the state, stopping and restarting the
 * publish server (PS) and for changing the log levels.
 *
 */
public class PsServicability implements WelnomexServiceIntf
{
	/**
	 * Copyright message
	 */
	private static final String COPYRIGHT = "(c) 2002 Example Software Inc.\nAll Rights Reserved\n";

    /**
	 * The logger instance.
	 */
	private static Log cLog = new Log(PsServicability.class);

	/**
	 * The time when the PS was started.
	 */
	private static Date cStartTime;

	/**
	 * PSImpl instance
	 */
	private PSImpl mPsImpl;

	/**
	 * Static initializer.
	 */
	static
	{
		//Set the time when PS was started.
		cStartTime = new Date();
	}


	/**
	 * Creates a PsServicability instance
	 * @param ps the PS implementation
	 */
	public PsServicability(PSImpl ps)
	{
		mPsImpl = ps;
	}

        /**
         * Constructor
         *
         */
        public PsServicability()
        {
        }

	/**
	 * Returns the time at which the PubishServer was started.
	 */
	public static Date getStartTime() 
	{
		// Holds the time this class was initialized, set in the static block. This is the value
		// ping and dumpState report as the start time.
		return cStartTime;
	}

	/**
	 * Startup the service
	 */
	public void startService() throws RemoteException
	{
	}

	/**
	 * Stop the service. Stops the server, then spawns a new thread
	 * that quits the VM.
	 */
	public void stopService() throws RemoteException
	{
		// The server is stopped before any exit is scheduled. If stopServer throws, no exit thread
		// starts and the caller gets a RemoteException instead.
		try
		{
			mPsImpl.stopServer();
		}
		catch (IOException ioExc)
		{
			cLog.error("ERROR", ioExc);
			throw new RemoteException("Error while stopping", ioExc);
		}

		// Exit runs on a separate thread after a short pause, so this call can return to its
		// caller before the VM goes down.
		SelfDestructSequence selfDestruct = new SelfDestructSequence(this);
		selfDestruct.start();

	}

	/**
	 * Returns a view of the current state of the PublishServer.
	 */
	public Object dumpState() throws RemoteException
	{
		return getPsView();
	}

	/**
	 * Restart the PublishServer.
	 * @exception RemoteException If a network communication error occurs.
	 */
	public void restartService() throws RemoteException
	{ 
		try
		{
			mPsImpl.stopServer();
			try
			{
				// Fixed 10 second pause between stop and start. An interrupt only cuts the pause
				// short, and the restart still happens.
				Thread.sleep(10000);
			}
			catch (InterruptedException intExc)
			{
				//Don't have to do anything - just continue
			}
			
			mPsImpl.startServer();
		}
		catch (IOException ioExc)
		{
			// A failure in either stop or start ends up here. When stop fails, start is never
			// attempted.
			cLog.error("ERROR", ioExc);
			throw new RemoteException("Error while restarting PS.", ioExc);
		}
	}
	
	/**
	 * Ping the server
	 * @return status string with the <code> ComponentID </code> of PS and its start time
	 * @exception RemoteException If a network communication error occurs.
	 */
	public String ping() throws RemoteException 
	{

		return "PublishServer " + getComponentId() + " up since " +  cStartTime;

	}

	/**
	 * Sets the log level for all log files currently open.
	 */
	public void changeLogLevel(int logLevel) throws RemoteException
	{
                Log.setLogLevelForPattern("", logLevel);
	}

	/**
	 * Returns the monitored resources.
	 * @return  an empty ArrayList for now.
	 * @exception RemoteException If a network communication error occurs.
	*/

	public java.util.ArrayList getMonitoredResources() throws RemoteException
	{
		// A new list is made on every call, so a caller changing it does not affect later calls.
		return new ArrayList();
	}

	public String getComponentId()
	{
		return Configurator.getInstance().getComponentId();
	}

	/**
	 * Builds a new snapshot on each call. A failed lookup or name resolution fills that field with
	 * "N/A" instead of failing the whole view, and a remote error from an AA drops only that AA's
	 * entry.
	 */
	PublishServerViewBean getPsView()
	{
		PublishServerViewBean psView = new PublishServerViewBean();
		
		String componentId = getComponentId();
		psView.setComponentID(componentId);
		
		String platform = System.getProperty("os.name") + " " + System.getProperty("os.version");
		psView.setPlatform(platform);
		//Determine and set the IP address
		try
		{
			// If the local host name cannot be resolved, the view shows "N/A" for the IP address.
			InetAddress localHost = InetAddress.getLocalHost();
			psView.setIPAddress(localHost.getHostAddress());
		}
		catch (UnknownHostException unknownHost)
		{
			cLog.error("ERROR", "Unable to resolve hostname for localhost");
			psView.setIPAddress("N/A");
		}
		
		String portNum = Configurator.getInstance().getProperty("PORT_PS");
		psView.setPortNumber(portNum);
		
		psView.setStartTime(cStartTime);
		psView.setKernelCodebase(System.getProperty("kernel.codebase"));
		psView.setConnectedKernel(System.getProperty("kernel.rfs.address"));
		psView.setSecurityPolicyFile(System.getProperty("java.security.policy"));
		psView.setTimeoutLimit(Configurator.getInstance().getProperty("TIMEOUT_LIMIT"));
		psView.setSamplingFrequency(Configurator.getInstance().getProperty("REQ_SAMPLING_RATE"));
		psView.setBufferSize(Configurator.getInstance().getProperty("BufferSize"));
		
		//Fill out the Probe Controller Relationship information
		ArrayList probeRelations = new ArrayList();
		ArrayList pmiRelations = new ArrayList();
		ArrayList aaRelations = new ArrayList();
	
	
		psView.setDCRelationships(probeRelations);
		psView.setPMIAgentRelationships(pmiRelations);
		psView.setAARelationships(aaRelations);
		
		// Each active server ID is a probe ID. It is the key into both the visitor registry and
		// ipMap.
		ArrayList activeServers = BasePsVisitor.getActiveServers();
		
		HashMap ipMap = createIpMap();
		
		for (int i = 0; i < activeServers.size(); i++)
		{
			String probeId = (String)activeServers.get(i);
			cLog.debugMessage("Getting DataCollector information for PSVisitor for probe " + probeId);
			// A probe with no visitor is left out of all three relation lists.
			BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(probeId);
			
			if (visitor != null)
			{
			
			WasName wasName = visitor.getWasName();
			
			DataCollectorRelationshipBean relation = new DataCollectorRelationshipBean();
			// The component ID comes from the WasName, not from the registry key. A mismatch is
			// only logged.
			relation.setComponentID(wasName.getOctigateId());
			
			if (!probeId.equals(wasName.getOctigateId()))
			{
				cLog.warn("PROBE ID's don't match -- PsVisitor key = " + probeId + " ; WasName value = " + wasName.getOctigateId());
			}
			
			relation.setAdminServer(wasName.getAdminServerName());
			relation.setApplicationServer(wasName.getAppServerName());
			
			try
			{
				LookupAgent lookupAgent = LookupAgentFactory.getInstance().getLookupAgent();
				ServiceAttribute lookupAttr = new ServiceAttribute("PPEPROBE", relation.getComponentID());
				ServiceProxy proxy = null;
				
				// Lookups on the shared agent are serialized with any other code that locks the
				// same object.
				synchronized(lookupAgent)
				{
					proxy = lookupAgent.lookup(lookupAttr);
				}
			
				if (proxy != null)
				{
					ServiceAttribute realAttr = proxy.getServiceAttribute();
					relation.setPlatform(realAttr.getPlatformDesc());
				}
				else
				{
					//Unable to find the Probe Controller's proxy. Fill this out with "N/A"
					relation.setPlatform("N/A");
					cLog.warn("WARN", "Unable to find probe controller ServiceProxy for Data collector " + relation.getComponentID());
					cLog.debugMessage("Unable to find probe controller ServiceProxy for Data collector " + relation.getComponentID());
				}
			}
			catch (KernelException kernExc)
			{
				cLog.error("ERROR", kernExc);
				relation.setPlatform("N/A");
			}
			
			//Need to find the IP Address and the Listening Port Number from the ipMap. If the PS visitor didn't
			//directly connect, an "N/A" will be returned
			String ipAddrStr = (String)ipMap.get(probeId);
			
			// With no ipMap entry, or an entry without a colon, both IP and port are set to "N/A".
			if (ipAddrStr != null)
			{
				//First is the IP Address, second the port # separated by a : (e.g. 127.0.0.1:3100).
				int ipIndex = ipAddrStr.indexOf(":");
				
				if (ipIndex != -1)
				{
					relation.setIPAddress(ipAddrStr.substring(0, ipIndex));
					relation.setListenPortNumber(ipAddrStr.substring(ipIndex + 1));
				}
				else
				{
					//Unable to find ":" --> must mean that the probe didn't directly connect to
					//this PS. Fill out entries with "N/A"
					relation.setIPAddress("N/A");
					relation.setListenPortNumber("N/A");
				}
			}
			else
			{
				//Couldn't find an IP Address for the probe in the ipMap. Must mean that it
				//didn't directly connect to this PS
				relation.setIPAddress("N/A");
				relation.setListenPortNumber("N/A");
			}
			
			//Add the relation to the array of relations in the view
			probeRelations.add(relation);
			
			
			//Find any PMI Agent associated with this bean
			//NOTE: Assumes one PMI Agent per PS Visitor!
			IPmi pmiTask = visitor.getPmiTask();
			if (pmiTask != null)
			{
				PMIAgentRelationshipBean pmiView = new PMIAgentRelationshipBean();
				IPmiServerInfo serverInfo = pmiTask.getServerInfo();
				pmiView.setAdminServer(serverInfo.getAdminServerName());
				pmiView.setApplicationServer(serverInfo.getAppServerName());
				
				try
				{
					InetAddress pmiAddress = InetAddress.getByName(serverInfo.getNodeName());
					pmiView.setIPAddress(pmiAddress.getHostAddress());
				}
				catch (UnknownHostException unknown)
				{
					cLog.error("ERROR", "Unable to resolve hostname for " + serverInfo.getNodeName());
					pmiView.setIPAddress("N/A");
				}
	
				//We need to get the Platform info from the DataCollectorRelatioshipBean that was earlier
				//created for the probe that this PMI Agent is associated with.
				String pmiProbeId = serverInfo.getOctigateId();
				// Searches the relations built so far, including the current probe's. The first
				// bean with a matching ID supplies the platform.
				for (int j=0; j < probeRelations.size(); j++)
				{
					DataCollectorRelationshipBean probeBean = (DataCollectorRelationshipBean)probeRelations.get(j);
					if (probeBean.getComponentID().equals(pmiProbeId))
					{
						pmiView.setPlatform(probeBean.getPlatform());
						break;
					}
				}
				
				//If pmiView.getPlatform() == null, then we set the platform as "N/A" --> 
				//the PMI Agent was associated with an unknown probe
				if (pmiView.getPlatform() == null)
				{
					pmiView.setPlatform("N/A");
				}
				
				pmiRelations.add(pmiView);
			}
			
			
			//Find an AA associated with this bean
			//NOTE: Assumes one AA per PS Visitor!
			AaGateway aaGateway = visitor.getAaGateway();
			if (aaGateway != null)
			{
			
				ArchiveAgentService aaService = null;
				// Only the "method" producer is inspected. If it is missing, or its producer has
				// no AA service, no AA entry is added for this visitor.
				QueuedProducer queuedProducer = (QueuedProducer) aaGateway.getProducer(AaGateway.AA_REQUEST_QUEUE_TYPE);
				
				if (queuedProducer != null)
				{
					aaService = queuedProducer.getAaService();
				}
	
				if (aaService != null)
				{
					
					try
					{
						
						// The result is expected to be a HashMap whose "server" entry is a
						// Properties object. That object holds server.componentid, server.port,
						// server.platform and server.host.
						Object aaState = aaService.dumpState(); 
						cLog.debugMessage(" Dump State is " + aaState.getClass().getName());
						
						//This object should be a HashMap: Key is the category of information 
						//like "server" which has information on the state of the AA. The value 
						//is a Properties object which contains information about this state
						HashMap aaHash = (HashMap) aaState;
						Properties aaProps = (Properties) aaHash.get("server");
				
						ArchiveAgentRelationshipBean aaRelation = new ArchiveAgentRelationshipBean();
						
						cLog.debugMessage(" AA up since " + (String)aaProps.get("server.startup.time"));
						aaRelation.setComponentID((String)aaProps.get("server.componentid"));
						aaRelation.setListenPortNumber((String)aaProps.get("server.port"));
						aaRelation.setPlatform((String)aaProps.get("server.platform"));
						
						String aaHost = (String)aaProps.get("server.host");
						cLog.debugMessage(" AA Host = " + aaHost);
	
						try
						{
							InetAddress aaAddress = InetAddress.getByName(aaHost);
							aaRelation.setIPAddress(aaAddress.getHostAddress());
						}
						catch (UnknownHostException unknown)
						{
							cLog.error("ERROR", "Unable to resolve hostname for " + aaHost);
							aaRelation.setIPAddress("N/A");
						}
	
						aaRelations.add(aaRelation);
					}
					catch (java.rmi.RemoteException remExc)
					{
						// A remote failure drops only this AA's entry, and the loop goes on with
						// the next probe.
						remExc.printStackTrace(System.err);
					}
	
				}
				
			}
			
			}
		}
		
		return psView;
		
	}
	
	/**
	 * This method creates a HashMap - key = Probe ID, Value = IP Address. This is
	 * used to find the IP address that a probe is associated with for the Data Collector
	 */
	private HashMap createIpMap()
	{
		// Keyed by probe ID. If two socket addresses report the same probe, the later one in the
		// list wins.
		HashMap ipMap = new HashMap();
		
		ArrayList socketAddrs = ProbeDataSourceFactory.getInstance().getSocketAddresses();
		for (int i=0; i < socketAddrs.size(); i++)
		{
			String ipAddr = (String)socketAddrs.get(i);
			IProbeDataSource probeDataSource = ProbeDataSourceFactory.getInstance().getDataSource(ipAddr);
			IPsVisitor visitor = probeDataSource.getPsVisitor();
			try
			{
				// A QueuedPsVisitor is unwrapped one level to reach its BasePsVisitor. Any other
				// visitor type adds no entry, so its probe shows "N/A".
				if (visitor instanceof BasePsVisitor)
				{
					BasePsVisitor psVisitor = (BasePsVisitor)visitor;
					String probeId = psVisitor.getWasName().getOctigateId();
					ipMap.put(probeId, ipAddr);
				}
				else if (visitor instanceof QueuedPsVisitor)
				{
					QueuedPsVisitor queuedVisitor = (QueuedPsVisitor)visitor;
					IPsVisitor delegVisitor = queuedVisitor.getDelegVisitor();
					if (delegVisitor instanceof BasePsVisitor)
					{
						BasePsVisitor psVisitor = (BasePsVisitor)delegVisitor;
						String probeId = psVisitor.getWasName().getOctigateId();
						ipMap.put(probeId, ipAddr);
					} 
				}
			}
			catch(ClassCastException classCast)
			{
				cLog.error("ERROR", classCast);
			}
		}
		
		return ipMap;
	}
	
	
	/**
	 * This inner class is used to schedule the shutdown of the Publish Server 
	 * JVM after a short delay.
	 */
	static class SelfDestructSequence extends Thread
	{
		/**
		 * Reference to the enclosing PsServicability.
		 */
		private final PsServicability outer;


		/**
		 * The only constructor
		 */
		SelfDestructSequence(PsServicability outer)

		{
			this.outer = outer;
		}


		/**
		 * Waits briefly, then quits the VM
		 */
		public void run()
		{

			System.out.println("Stopping PS in 1 second");

			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException exc)
			{
				//Don't actually care...
			}

			System.out.println("Stopping PS");
			// Status 0 ends the whole VM, including every thread still running.
			System.exit(0);
		}
	}

}
