/*
 * Builds a RequestRecord from a probe's finished method trace, or from the start and end records
 * of an asynchronous request, and stamps its end and resident times. Each record then goes through
 * add, which pushes it onto that probe's list and trims the list to the configured maximum. All
 * public methods synchronize on the one shared instance, so recording, trimming, removal on
 * disconnect and copying never interleave. getRecentActivity hands out a copy, so callers can
 * iterate while new requests arrive.
 */
package com.welnomex.publish.recentactivity;

import com.welnomex.model.RequestLevelRecord;
import com.welnomex.model.RequestRecord;
import com.welnomex.publish.BasePsVisitor;
import com.welnomex.publish.Configurator;
import com.welnomex.publish.psHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps the last finished requests of each probe, newest first, for query 35.
 */
public class RecentActivityRecorder {
	/**
	 * Created eagerly; every caller shares this instance's map and its monitor.
	 */
	private static RecentActivityRecorder cInstance = new RecentActivityRecorder();
	/**
	 * Maps probe id to a LinkedList of RequestRecord with index 0 the newest; a probe's list
	 * exists only after its first recorded request.
	 */
	private HashMap mLists = new HashMap();

	public static RecentActivityRecorder getInstance() {
		return cInstance;
	}

	/**
	 * Needs a registered visitor for the probe; an unknown probe or a null or empty trace records
	 * nothing.
	 */
	public synchronized void recordRequest(String probeId, ArrayList methodTrace) {
		BasePsVisitor visitor = BasePsVisitor.getInstanceForServer(probeId);
		if (visitor == null || methodTrace == null || methodTrace.isEmpty())
			return;
		RequestRecord record = psHelper.createRequestRecord(visitor.getWasName(), probeId, methodTrace);
		if (record == null)
			return;
		// The first element is cast without a check, so a trace must start with a
		// RequestLevelRecord. The loop walks backward down to index 1 and takes the last
		// RequestLevelRecord as the end; e.g. a start at 1,000 and a last record at 4,500 give
		// resident time 3,500. If no such record follows index 0, end and resident time keep what
		// createRequestRecord set.
		RequestLevelRecord first = (RequestLevelRecord) methodTrace.get(0);
		for (int i = methodTrace.size() - 1; i > 0; i--) {
			if (methodTrace.get(i) instanceof RequestLevelRecord) {
				RequestLevelRecord last = (RequestLevelRecord) methodTrace.get(i);
				record.setEndTime(last.getWallClockInMicroSecond());
				record.setResidentTime(last.getWallClockInMicroSecond() - first.getWallClockInMicroSecond());
				break;
			}
		}
		add(probeId, record);
	}

	/**
	 * Unlike recordRequest there is no visitor check; start and end must be non-null whenever a
	 * record is built, since their wall clocks are read.
	 */
	public synchronized void recordAsyncRequest(String complexName, String probeId, RequestLevelRecord start, RequestLevelRecord end) {
		RequestRecord record = psHelper.createAsyncRequestRecord(complexName, probeId, start, end);
		if (record != null) {
			record.setEndTime(end.getWallClockInMicroSecond());
			record.setResidentTime(end.getWallClockInMicroSecond() - start.getWallClockInMicroSecond());
		}
		// A null record falls through to add, which ignores it.
		add(probeId, record);
	}

	private void add(String probeId, Object obj) {
		if (obj == null)
			return;
		LinkedList list = (LinkedList) mLists.get(probeId);
		if (list == null) {
			list = new LinkedList();
			mLists.put(probeId, list);
		}
		list.addFirst(obj);
		// The limit is read on every add, so a changed setting applies from the next request; a
		// limit of 0 or below empties the list right after the add.
		int max = Configurator.getInstance().getPropertyInt(Configurator.RECENT_ACTIVITY_MAX_REQUESTS, Configurator.RECENT_ACTIVITY_MAX_REQUESTS_DEFAULT);
		while (list.size() > max)
			list.removeLast();
	}

	/**
	 * Drops the probe's history; its next request starts a fresh list.
	 */
	public synchronized void probeDisconnected(String probeId) {
		mLists.remove(probeId);
	}

	public synchronized LinkedList getRecentActivity(String probeId) {
		LinkedList list = (LinkedList) mLists.get(probeId);
		// Both branches return a new list, so the caller never holds the internal one.
		return (list == null) ? new LinkedList() : new LinkedList(list);
	}
}
