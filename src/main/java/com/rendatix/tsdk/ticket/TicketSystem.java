/*
 * Entry point for the ticket service. Each method builds a new AsyncTask and executes it at once,
 * so results arrive later through the given callback; calls must come from the main thread, as
 * AsyncTask.execute requires.
 */
package com.rendatix.tsdk.ticket;

import com.rendatix.tsdk.Callback;

public class TicketSystem {
    /**
     * This overload passes no callback, so the outcome is never reported.
     */
    public void createTicket(Type type, String content, String contact) {
        CreateTicketTask task = new CreateTicketTask(type, content, contact);
        task.execute();
    }

    public void createTicket(Type type, String content, String contact, Callback callback) {
        CreateTicketTask task = new CreateTicketTask(type, content, contact, callback);
        task.execute();
    }

    public void fetchTickets(FetchTicketsCallback callback) {
        FetchTicketsTask task = new FetchTicketsTask(callback);
        task.execute();
    }

    public void appraiseTicket(int id, boolean isSolved, int star, Callback callback) {
        AppraiseTicketTask task = new AppraiseTicketTask(id, isSolved, star, callback);
        task.execute();
    }
}
