package com.welnomex.eventbus;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;

public class EventBusTest {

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
    public void deliversByTopicAndStopsAfterUnsubscribe() {
        EventBus bus = EventBusFactory.getInstance().getEventBusForSpace("probe1.4711");
        Recorder trap = new Recorder("trap1");
        Recorder all = new Recorder(null);
        bus.subscribe(trap);
        bus.subscribe(all);
        bus.publishEvent(new SystemEvent("METHOD"));
        bus.publishEvent(new SystemEvent("trap1"));
        bus.unsubscribe(trap);
        bus.publishEvent(new SystemEvent("trap1"));
        bus.unsubscribe(all);
        bus.publishEvent(new SystemEvent("METHOD"));
        assertEquals("[trap1]", trap.seen.toString());
        assertEquals("[METHOD, trap1, trap1]", all.seen.toString());
    }
}
