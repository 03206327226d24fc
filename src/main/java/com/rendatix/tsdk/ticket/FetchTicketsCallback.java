/*
 * Receives the fetched tickets on success, or an error code and reason.
 */
package com.rendatix.tsdk.ticket;

import java.util.Collection;

public interface FetchTicketsCallback {
    void onSuccess(Collection<Ticket> tickets);
    void onError(int code, String reason);
}
