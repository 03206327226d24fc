/*
 * Background task that posts user info to the ticket/fetch service and turns the returned tickets
 * array into Ticket objects. The list or an error then goes to a FetchTicketsCallback on the UI
 * thread. A false ok flag and any exception are both reported as code 1, with the text kept in
 * errorMessage.
 */
package com.rendatix.tsdk.ticket;

import android.os.AsyncTask;

import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class FetchTicketsTask extends AsyncTask<Void, Integer, Boolean>{
    private String errorMessage;
    private ArrayList<Ticket> tickets = new ArrayList<>();
    private FetchTicketsCallback callback;

    public FetchTicketsTask(FetchTicketsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String path = Platform.getServicePath("ticket/fetch");

        JSONObject data = new JSONObject();
        try {
            RequestHelper.fillUserInfo(data);
            JSONObject response = RequestHelper.doPost(path, data);
            boolean ok = response.getBoolean("ok");
            if (!ok)
                this.errorMessage = response.getString("message");
            else {
                JSONArray jTickets = response.getJSONArray("tickets");
                for (int i = 0; i < jTickets.length(); i++) {
                    JSONObject jTicket = jTickets.getJSONObject(i);
                    Ticket ticket = new Ticket();
                    // An entry with a missing field fails parseFromJson and is skipped, so the
                    // fetch still succeeds. An entry that is not an object throws and fails the
                    // whole fetch.
                    if (ticket.parseFromJson(jTicket))
                        this.tickets.add(ticket);
                }
            }
            return ok;

        } catch (Exception e) {
            this.errorMessage = e.getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (ok) callback.onSuccess(this.tickets);
        else callback.onError(1, this.errorMessage);
    }
}
