// Stand-in for Twitter Kit's TwitterApiClient: answers for its session locally (no network): verifyCredentials gives the session's own user.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
    private final TwitterSession session;

    public TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        // includeEntities and skipStatus are ignored, while Twitter Kit sends all three as query
        // parameters of a verify-credentials request; the email is left out unless includeEmail is
        // exactly TRUE, so null counts as false.
        return (includeEntities, skipStatus, includeEmail) -> new UserCall(session, Boolean.TRUE.equals(includeEmail));
    }

    /** A call answered from the session itself; with no session it fails as "not signed in". */
    private static final class UserCall implements Call<User> {
        private final TwitterSession session;
        private final boolean includeEmail;
        private boolean executed;
        private boolean canceled;

        UserCall(TwitterSession session, boolean includeEmail) {
            this.session = session;
            this.includeEmail = includeEmail;
        }

        private User user() throws IOException {
            if (session == null) throw new IOException("not signed in");
            return new User(String.valueOf(session.getUserId()), session.getUserName(),
                    includeEmail ? session.email : null, session.profileImageUrl);
        }

        @Override
        public Response<User> execute() throws IOException {
            markExecuted();
            return Response.success(user());
        }

        @Override
        public void enqueue(retrofit2.Callback<User> callback) {
            markExecuted();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (canceled) {
                    callback.onFailure(this, new IOException("Canceled"));
                    return;
                }
                try {
                    callback.onResponse(this, Response.success(user()));
                } catch (IOException e) {
                    callback.onFailure(this, e);
                }
            });
        }

        private synchronized void markExecuted() {
            if (executed) throw new IllegalStateException("Already executed.");
            executed = true;
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new UserCall(session, includeEmail);
        }

        @Override
        public Request request() {
            // A Retrofit call gives its OkHttp request here, but this call throws because it sends
            // none.
            throw new UnsupportedOperationException("answered locally, without an HTTP request");
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
