/*
 * Stores asynchronous message events per probe in the same newest-first, size-capped way as the
 * request history, under its own configurable limit. Every public method synchronizes on the
 * shared instance, and reads return a copy of the probe's list, or an empty list for an unknown
 * probe.
 */
package com.welnomex.publish.recentactivity;

import com.welnomex.model.AsyncMessageEvent;
import com.welnomex.publish.Configurator;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps the last asynchronous message events of each probe, newest first, for query 44.
 */
public class RecentEventRecorder {
	private static RecentEventRecorder cInstance = new RecentEventRecorder();
	private HashMap mLists = new HashMap();

	public static RecentEventRecorder getInstance() {
		return cInstance;
	}

	/**
	 * A null event is dropped before any list is created.
	 */
	public synchronized void recordEvent(String probeId, AsyncMessageEvent event) {
		if (event == null)
			return;
		LinkedList list = (LinkedList) mLists.get(probeId);
		if (list == null) {
			list = new LinkedList();
			mLists.put(probeId, list);
		}
		list.addFirst(event);
		// The oldest entries are removed from the tail until the list fits the limit read at this
		// call.
		int max = Configurator.getInstance().getPropertyInt(Configurator.RECENT_ACTIVITY_MAX_EVENTS, Configurator.RECENT_ACTIVITY_MAX_EVENTS_DEFAULT);
		while (list.size() > max)
			list.removeLast();
	}

	public synchronized void probeDisconnected(String probeId) {
		mLists.remove(probeId);
	}

	public synchronized LinkedList getRecentEvents(String probeId) {
		LinkedList list = (LinkedList) mLists.get(probeId);
		return (list == null) ? new LinkedList() : new LinkedList(list);
	}
}
