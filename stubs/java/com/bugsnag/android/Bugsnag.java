package com.bugsnag.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Bugsnag. There is no report server here: it keeps the user and the breadcrumbs.
 */
public final class Bugsnag {

    public static boolean started;
    public static String userId;
    public static final List<String> breadcrumbs = Collections.synchronizedList(new ArrayList<>());

    public static void start(Context context) {
        started = true;
    }

    public static void setUser(String id, String email, String name) {
        userId = id;
    }

    public static void leaveBreadcrumb(String message) {
        breadcrumbs.add(message);
    }
}
