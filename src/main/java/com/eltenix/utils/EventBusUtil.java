package com.eltenix.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts to the default EventBus; the subscriber given is registered with it when asked.
 */
public class EventBusUtil {
    private EventBus mEventBus = EventBus.getDefault();

    public EventBusUtil(Object subscriber, boolean register) {
        if (register && !mEventBus.isRegistered(subscriber)) {
            mEventBus.register(subscriber);
        }
    }

    public void post(Object event) {
        mEventBus.post(event);
    }

    public void postSticky(Object event) {
        mEventBus.postSticky(event);
    }
}
