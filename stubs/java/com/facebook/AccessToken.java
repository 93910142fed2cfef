package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Facebook's access token; the current one is kept while the process lives.
 */
public class AccessToken {

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions = new HashSet<>();

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        if (permissions != null) {
            this.permissions.addAll(permissions);
        }
    }

    public static AccessToken getCurrentAccessToken() { return currentAccessToken; }
    /**
     * Only this field holds the token. The real SDK also caches the token, so it outlives the
     * process.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) { currentAccessToken = accessToken; }

    public String getToken() { return token; }
    public String getUserId() { return userId; }
    public Set<String> getPermissions() { return permissions; }
}
