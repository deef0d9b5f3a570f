// Stand-in for Firebase Auth's FirebaseAuth: no sign-in service is reached; it answers "not signed in" unless a test's own call signed a user in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** For tests: signs this user in (null signs out). */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Succeeds with the signed-in user; with none it fails with "not signed in". */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // The credential is ignored; Firebase would verify it with its servers and sign in the
        // account it names.
        final FirebaseUser user = currentUser;
        if (user == null) {
            return Tasks.forException(new IllegalStateException("not signed in"));
        }
        return Tasks.forResult(() -> user);
    }
}
