/*
 * Delivers each published event synchronously, on the caller's thread, to every subscribed
 * listener whose topic matches, logging and skipping any listener that throws a runtime exception.
 * The copy-on-write list lets listeners subscribe or unsubscribe during delivery without
 * disturbing the iteration in progress.
 */
package com.welnomex.eventbus;

import com.welnomex.common.log.Log;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/** Delivers each event synchronously to the listeners of its topic. */
public class EventBus {

    private static Log cLog = new Log(EventBus.class);

    private CopyOnWriteArrayList mListeners = new CopyOnWriteArrayList();

    public void subscribe(EventListener listener) {
        // Duplicates by equals are ignored, so a listener added twice still gets each event once,
        // and one unsubscribe removes it.
        mListeners.addIfAbsent(listener);
    }

    public void unsubscribe(EventListener listener) {
        mListeners.remove(listener);
    }

    public void publishEvent(SystemEvent event) {
        for (Iterator i = mListeners.iterator(); i.hasNext();) {
            EventListener l = (EventListener) i.next();
            String topic = l.getEventTopic();
            // A null listener topic matches every event, while a null event topic matches only
            // those null-topic listeners, because equals(null) is false.
            if (topic == null || topic.equals(event.getTopic())) {
                try {
                    l.onEvent(event);
                } catch (RuntimeException e) {
                    cLog.warn("WARN", e);
                }
            }
        }
    }
}
