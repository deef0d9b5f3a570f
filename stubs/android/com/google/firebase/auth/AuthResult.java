// Stand-in for Firebase Auth's AuthResult: what a successful sign-in gives, the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
