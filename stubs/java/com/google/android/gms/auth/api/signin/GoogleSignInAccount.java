package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Google's signed-in account. Scopes are not tracked: none is granted.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String givenName;
    private final String familyName;
    private final String displayName;
    private final String email;
    private final String serverAuthCode;

    GoogleSignInAccount(String id, String givenName, String familyName, String displayName, String email, String serverAuthCode) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
        this.displayName = displayName;
        this.email = email;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() { return id; }
    public String getGivenName() { return givenName; }
    public String getFamilyName() { return familyName; }
    public String getDisplayName() { return displayName; }
    public String getEmail() { return email; }
    public String getServerAuthCode() { return serverAuthCode; }

    /**
     * Unlike Play services, which returns the scopes the user granted, any check here for a
     * granted scope finds it missing.
     */
    public Set<Scope> getGrantedScopes() {
        return Collections.emptySet();
    }
}
