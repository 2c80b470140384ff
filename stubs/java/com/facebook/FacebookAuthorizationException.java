// Stand-in for the Facebook login SDK (a sign-in service, not rebuilt here): only the members the app calls.
package com.facebook;

/** A login that ended in an error. */
public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
