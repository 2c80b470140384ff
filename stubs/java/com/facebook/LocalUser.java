// Part of the Facebook login stand-in (a sign-in service, not rebuilt here): the one local user that
// every login signs in, the permissions it has granted and the tokens issued to it.
package com.facebook;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class LocalUser {
    static final String ID = "1000001";
    static final String NAME = "Local User";
    static final String EMAIL = "local.user@localhost";
    private static final Set<String> granted = new HashSet<>();
    private static final Map<String, Set<String>> tokens = new HashMap<>();

    private LocalUser() {
    }

    /** Grants the asked permissions (and the public profile) and issues a token for all that is granted. */
    static synchronized AccessToken logIn(Collection<String> asked) {
        granted.add("public_profile");
        granted.addAll(asked);
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new HashSet<>(granted));
        return new AccessToken(token, ID, granted);
    }

    /** The permissions a token issued here carries, or null for a token this user never had. */
    static synchronized Set<String> permissionsOf(String token) {
        return tokens.get(token);
    }
}
