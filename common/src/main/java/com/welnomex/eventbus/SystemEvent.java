/*
 * Event carrying only a topic string, set once in the constructor, which the bus matches against
 * listener topics.
 */
package com.welnomex.eventbus;

public class SystemEvent {

    private String mTopic;

    public SystemEvent(String topic) {
        mTopic = topic;
    }

    public String getTopic() {
        return mTopic;
    }
}
