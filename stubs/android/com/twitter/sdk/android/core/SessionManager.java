// Stand-in for Twitter Kit's SessionManager: holds the active session, null (not signed in) unless a test's own call sets one.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }

    public void setActiveSession(T session) {
        activeSession = session;
    }
}
