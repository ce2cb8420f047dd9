package com.welnomex.eventbus;

public interface EventListener {

    /** The topic listened to; null means every topic. */
    String getEventTopic();

    void onEvent(SystemEvent event);
}
