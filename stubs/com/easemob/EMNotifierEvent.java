/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob;

public class EMNotifierEvent {
    public enum Event { EventNewMessage, EventNewCMDMessage, EventOfflineMessage }

    private final Event event;
    private final Object data;

    public EMNotifierEvent(Event event, Object data) {
        this.event = event;
        this.data = data;
    }

    public Event getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }
}
