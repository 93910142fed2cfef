package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play services' API client: Play services are not here, so it only keeps its APIs
 * and whether it is connected. Like Play services, it is not built without an API.
 */
public class GoogleApiClient {

    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    private final Set<Api<?>> apis;
    private boolean connected;

    private GoogleApiClient(Set<Api<?>> apis) {
        this.apis = apis;
    }

    public void connect(int signInMode) { connected = true; }
    public void disconnect() { connected = false; }
    public boolean isConnected() { return connected; }
    public boolean hasApi(Api<?> api) { return apis.contains(api); }

    public static final class Builder {

        private final Set<Api<?>> apis = new HashSet<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            if (apis.isEmpty()) {
                throw new IllegalStateException("A client needs at least one API");
            }
            return new GoogleApiClient(apis);
        }
    }
}
