// Stand-in for Firebase Auth's GoogleAuthProvider: wraps a Google ID token (and access token) as a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(final String idToken, final String accessToken) {
        // Both tokens are dropped here, while Firebase's credential carries them into sign-in.
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }
        };
    }
}
