/*
 * Contract for logging a user out, answered with success or an error code.
 */
package com.rendatix.tsdk;

public interface ILogout {
    interface Callback {
        void onSuccess();
        void onError(int rc, String message);
    }

    void logout(Callback callback);
}
