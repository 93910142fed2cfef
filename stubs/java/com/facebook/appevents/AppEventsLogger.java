package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Facebook's app-events logger. There is no analytics server here: each event is
 * kept in events, so that it can be read back.
 */
public class AppEventsLogger {

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    public static class Event {
        public final String name;
        public final Double valueToSum;
        public final Bundle parameters;
        public final AccessToken accessToken;

        Event(String name, Double valueToSum, Bundle parameters, AccessToken accessToken) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
            this.accessToken = accessToken;
        }
    }

    private final AccessToken accessToken;

    private AppEventsLogger(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The context is not used. The logger only remembers the token it is given, which may be null.
     */
    public static AppEventsLogger newLogger(Context context, AccessToken accessToken) {
        return new AppEventsLogger(accessToken);
    }

    public void logEvent(String eventName) { log(eventName, null, null); }
    public void logEvent(String eventName, double valueToSum) { log(eventName, valueToSum, null); }
    public void logEvent(String eventName, Bundle parameters) { log(eventName, null, parameters); }
    public void logEvent(String eventName, double valueToSum, Bundle parameters) { log(eventName, valueToSum, parameters); }

    private void log(String eventName, Double valueToSum, Bundle parameters) {
        events.add(new Event(eventName, valueToSum, parameters, accessToken));
    }
}
