/*
 * Unit tests for the visitor queue's size limit and interrupt handling, for SQL resource
 * averaging, and for routing a WAS-named probe through a gateway registered for the complex id.
 */
package com.welnomex.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.ResourceStat;

import java.util.ArrayList;

import org.junit.Test;

public class PsRulesTest
{
	@Test
	public void visitorQueueDropsAtItsMaximumAndAnInterruptEndsTheWait() throws Exception
	{
		// With a maximum of 2, the third enqueue is dropped and "a" stays first. Once the queue is
		// empty, a pending interrupt must make dequeue throw instead of waiting.
		IQueue q = PSQueueManager.getInstance().createNewQueue("q", 1);
		q.setMaxAllowableSize(2);
		q.enqueue("a");
		q.enqueue("b");
		q.enqueue("c");
		assertEquals(2, q.getSize());
		assertEquals("a", q.dequeue());
		q.dequeue();
		Thread.currentThread().interrupt();
		try
		{
			q.dequeue();
			fail();
		}
		catch (InterruptedException e)
		{
		}
	}

	static RequestLevelRecord record(int type, int millis)
	{
		RequestLevelRecord r = new RequestLevelRecord();
		r.setRequestType(type);
		r.setApplicationName("jdbc/ds");
		// Wall clock is in microseconds, so 100 ms becomes 100000.
		r.setWallClock(millis * 1000L);
		return r;
	}

	@Test
	public void sqlStatsAverageByDataSourceUntilTheNextCompute()
	{
		ResourceStatsManager m = new ResourceStatsManager();
		// The two type-5 pairs last 100 ms and 300 ms, which gives a count of 2 and an average of
		// 200. The type-1 pair adds no SQL entry. A second compute with no new records returns an
		// empty list.
		m.resourceRequestCompleted(record(5, 0), record(5, 100));
		m.resourceRequestCompleted(record(5, 1000), record(5, 1300));
		m.resourceRequestCompleted(record(1, 0), record(1, 50));
		m.computeResourceStats();
		assertEquals(1, m.getSQLResourceStats().size());
		ResourceStat rs = (ResourceStat) m.getSQLResourceStats().get(0);
		assertEquals("jdbc/ds", rs.getName());
		assertEquals(2, rs.getCount());
		assertEquals(200, rs.getAvgRespTime());
		m.computeResourceStats();
		assertEquals(0, m.getSQLResourceStats().size());
	}

	@Test
	public void aProbeNamedLikeAnImsComplexArchivesThroughTheComplexGateway() throws Exception
	{
		// Registers a gateway for server "cplx" first. The gateway for the WAS name with that
		// octigate id must then put the two-record trace on its AA request queue as one entry.
		AaGateway.createInstanceForServer("cplx", 1);
		WasName wasName = new WasName();
		wasName.setOctigateId("cplx");
		wasName.setAdminServerName("A");
		wasName.setAppServerName("S");
		AaGateway gateway = AaGateway.createInstanceForServer(wasName, 2);
		gateway.setProbeSamplingRate(new ProbeSamplingRate(0, 0, 0, 100, true));
		ArrayList trace = new ArrayList();
		trace.add(record(1, 0));
		trace.add(record(1, 500));
		gateway.sendRequestToAA(trace);
		assertEquals(1, ((QueuedProducer) gateway.getProducer(AaGateway.AA_REQUEST_QUEUE_TYPE)).getQueue().getSize());
	}
}
