// Stand-in for Firebase Auth's FirebaseUser: the signed-in account (only a test's own call creates one; nothing signs in here).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
