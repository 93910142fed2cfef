package com.google.android.gms.common.api;

/**
 * Stand-in for a Play services API that a client is built with; O is the type of its options.
 */
public final class Api<O> {
}
