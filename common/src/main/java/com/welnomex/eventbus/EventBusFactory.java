/*
 * Hands out one shared bus per space key through a single process-wide instance, creating each bus
 * lazily on first request; a null key is a valid space because HashMap accepts null keys.
 */
package com.welnomex.eventbus;

import java.util.HashMap;

/** One bus per space (a probe id, null allowed). */
public class EventBusFactory {

    private static final EventBusFactory cInstance = new EventBusFactory();

    private HashMap mBuses = new HashMap();

    public static EventBusFactory getInstance() {
        return cInstance;
    }

    /**
     * Synchronized, so concurrent first requests for the same space receive the same bus rather
     * than each creating its own.
     */
    public synchronized EventBus getEventBusForSpace(String space) {
        EventBus bus = (EventBus) mBuses.get(space);
        if (bus == null) {
            bus = new EventBus();
            mBuses.put(space, bus);
        }
        return bus;
    }
}
