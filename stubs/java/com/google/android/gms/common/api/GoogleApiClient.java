package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Play services' API client: Play services are not here, so it only keeps whether it
 * is connected.
 */
public class GoogleApiClient {

    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private boolean connected;

    public void connect(int signInMode) { connected = true; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }

    public static final class Builder {

        public Builder(Context context) {
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
