// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * This stub only keeps the token in memory, whereas the SDK also caches it for later launches.
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
