// Stand-in for Twitter Kit's TwitterSession: the signed-in user's data (only a test's own call creates one; nothing signs in here).
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final long userId;
    private final String userName;
    final String email;
    final String profileImageUrl;

    /** email and profileImageUrl may be null. */
    public TwitterSession(long userId, String userName, String email, String profileImageUrl) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.profileImageUrl = profileImageUrl;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
