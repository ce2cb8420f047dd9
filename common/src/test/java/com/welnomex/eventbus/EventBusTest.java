/*
 * Checks that a bus obtained for a named space delivers every published event to every subscriber,
 * even when one of them throws.
 */
package com.welnomex.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class EventBusTest {

    /**
     * Records the topic of each event it receives in arrival order, so a test can compare the
     * list's toString with the expected sequence.
     */
    static class Recorder implements EventListener {
        String topic;
        ArrayList seen = new ArrayList();

        Recorder(String topic) {
            this.topic = topic;
        }

        public String getEventTopic() {
            return topic;
        }

        public void onEvent(SystemEvent event) {
            seen.add(event.getTopic());
        }
    }

    @Test
    public void aFailingListenerDoesNotStopTheOthers() {
        EventBus bus = EventBusFactory.getInstance().getEventBusForSpace("probe1.4711");
        // Records the event before throwing, so its list proves it was called. The exception must
        // not stop the second subscriber or any later publish.
        Recorder failing = new Recorder(null) {
            public void onEvent(SystemEvent event) {
                super.onEvent(event);
                throw new IllegalStateException("action failed");
            }
        };
        Recorder next = new Recorder(null);
        bus.subscribe(failing);
        bus.subscribe(next);
        bus.publishEvent(new SystemEvent("trap1"));
        bus.publishEvent(new SystemEvent("METHOD"));
        // Both lists holding both topics in publish order shows that the exception neither skipped
        // the next listener nor ended delivery of the second event.
        assertEquals("[trap1, METHOD]", failing.seen.toString());
        assertEquals("[trap1, METHOD]", next.seen.toString());
    }
}
