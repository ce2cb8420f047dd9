// Stands in for a data collector hosted in a monitored application server: its command agent,
// registered in the kernel as PPEPROBE and PPECONTROLLER, reporting the figures of this JVM.
// Daily SMF volumes count what this process sent since resetSmfData(): EJB method volume =
// method entries (record 2), servlet volume = request starts (record 4), global transactions =
// request ends (record 5), local transactions 0.
package com.welnomex.stubs.collector;

import com.welnomex.command.RegionInfoIntf;
import com.welnomex.command.cai;
import com.welnomex.command.monitoring.ClusterRuntime;
import com.welnomex.command.monitoring.ExecuteQueue;
import com.welnomex.command.monitoring.JMSRuntime;
import com.welnomex.command.monitoring.JTARuntime;
import com.welnomex.command.monitoring.ORBData;
import com.welnomex.command.monitoring.PerfSnapshot;
import com.welnomex.command.monitoring.PerfSummary;
import com.welnomex.command.monitoring.ServerRuntime;
import com.welnomex.command.runtime.JREInfo;
import com.welnomex.kernel.common.KernelException;
import com.welnomex.kernel.common.ServiceAttribute;
import com.welnomex.kernel.common.WelnomexService;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class CommandAgent extends WelnomexService implements cai
{
	private static ArrayList cAgents = new ArrayList();
	private String mServiceId;
	private String mControllerId;

	public static CommandAgent start(String probeId) throws RemoteException, KernelException
	{
		CommandAgent agent = new CommandAgent();
		UnicastRemoteObject.exportObject(agent, 0);
		cAgents.add(agent);
		agent.mServiceId = agent.join(agent, new ServiceAttribute("PPEPROBE", probeId));
		agent.mControllerId = agent.join(agent, new ServiceAttribute("PPECONTROLLER", probeId));
		return agent;
	}

	public void stop() throws RemoteException, KernelException
	{
		leave(mServiceId);
		leave(mControllerId);
		UnicastRemoteObject.unexportObject(this, true);
		cAgents.remove(this);
	}

	public PerfSummary getPerfSummary(boolean withActivity)
	{
		com.sun.management.OperatingSystemMXBean os =
			(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		PerfSummary summary = new PerfSummary();
		summary.setFreeMemory(Runtime.getRuntime().freeMemory());
		summary.setTotalMemory(Runtime.getRuntime().totalMemory());
		summary.setJVMCPUTime(Math.max(0, os.getProcessCpuLoad() * 100));
		summary.setCPUUtilization(Math.max(0, os.getCpuLoad() * 100));
		return summary;
	}

	public Set getExecuteQueues()
	{
		ThreadInfo[] threads = ManagementFactory.getThreadMXBean().dumpAllThreads(false, false);
		int idle = 0;
		for (int i = 0; i < threads.length; i++)
			if (threads[i].getThreadState() != Thread.State.RUNNABLE)
				idle++;
		ExecuteQueue queue = new ExecuteQueue();
		queue.setName("jvm");
		queue.setThreadTotalCount(threads.length);
		queue.setThreadIdleCount(idle);
		Set queues = new HashSet();
		queues.add(queue);
		return queues;
	}

	public JREInfo getJREInfo()
	{
		JREInfo info = new JREInfo();
		info.setMaximumHeapSize(Runtime.getRuntime().maxMemory());
		info.setMinimumHeapSize(ManagementFactory.getMemoryMXBean().getHeapMemoryUsage().getInit());
		return info;
	}

	public Date getSnapshotDateTime()
	{
		return new Date();
	}

	// A thread id that no thread of this JVM has reports the main thread (id 1).
	public String[] getStackTrace(int threadId, int maxDepth)
	{
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		ThreadInfo info = threads.getThreadInfo(threadId, maxDepth);
		if (info == null)
			info = threads.getThreadInfo(1, maxDepth);
		StackTraceElement[] frames = info == null ? new StackTraceElement[0] : info.getStackTrace();
		String[] trace = new String[frames.length * 3];
		for (int i = 0; i < frames.length; i++)
		{
			trace[3 * i] = frames[i].getClassName();
			trace[3 * i + 1] = frames[i].getMethodName();
			trace[3 * i + 2] = String.valueOf(frames[i].getFileName());
		}
		return trace;
	}

	public byte[] getFullThreadDump()
	{
		ThreadInfo[] threads = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
		StringBuffer dump = new StringBuffer();
		for (int i = 0; i < threads.length; i++)
			dump.append(threads[i]);
		return dump.toString().getBytes();
	}

	public PerfSnapshot getPerfSnapshot() { return new PerfSnapshot(); }
	public ClusterRuntime getClusterRuntime() { return new ClusterRuntime(); }
	public ServerRuntime getServerRuntime() { return new ServerRuntime(); }
	public JMSRuntime getJMSRuntime() { return new JMSRuntime(); }
	public JTARuntime getJTARuntime() { return new JTARuntime(); }
	public ORBData getORBData() { return new ORBData(); }
	public Set getConnectorConnections() { return new HashSet(); }
	public Set getEJBComponents() { return new HashSet(); }
	public Set getServletSessions() { return new HashSet(); }
	public Set getWebAppComponents() { return new HashSet(); }
	public Set getApplications() { return new HashSet(); }
	public Set getConnectorConnectionPools() { return new HashSet(); }
	public Set getJDBCConnectionPools() { return new HashSet(); }
	public Set getJTARuntimes() { return new HashSet(); }
	public Object[] getDataSource() { return new Object[0]; }
	public Object getSmfCollection() { return null; }
	public Object getSmfDailyCollection()
	{
		com.welnomex.pmi.SRCollection daily = new com.welnomex.pmi.SRCollection("daily", new Date(),
			new Date(ManagementFactory.getRuntimeMXBean().getStartTime()));
		daily.addData(new com.welnomex.pmi.SRData("ejbmethodvolume", CollectorSender.cSent[2]));
		daily.addData(new com.welnomex.pmi.SRData("servletvolume", CollectorSender.cSent[4]));
		com.welnomex.pmi.SRCollection server = new com.welnomex.pmi.SRCollection("serversection", null, null);
		server.addData(new com.welnomex.pmi.SRData("serversection.numglobaltransaction", CollectorSender.cSent[5]));
		server.addData(new com.welnomex.pmi.SRData("serversection.numlocaltransaction", 0));
		daily.addCollection(server);
		return daily;
	}
	public RegionInfoIntf getRegionSummary() { return null; }
	public void resetSmfData() { java.util.Arrays.fill(CollectorSender.cSent, 0); }
}
