/*
 * Background task that sends a new ticket (type value, content, contact) with device and user info
 * to the ticket/create service. A true ok flag gives callback code 0 and an empty message;
 * anything else gives code 1 with the server message or the exception text. Without a callback the
 * request still runs, and its outcome is dropped.
 */
package com.rendatix.tsdk.ticket;

import android.os.AsyncTask;

import com.rendatix.tsdk.Callback;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;

import org.json.JSONObject;

class CreateTicketTask extends AsyncTask<Void, Integer, Boolean> {
    private Type type;
    private String content;
    private String contact;

    private String errorMessage = "";
    private Callback callback = null;

    public CreateTicketTask(Type type, String content, String contact) {
        this.type = type;
        this.content = content;
        this.contact = contact;
    }

    public CreateTicketTask(Type type, String content, String contact, Callback callback) {
        this.type = type;
        this.content = content;
        this.contact = contact;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String path = Platform.getServicePath("ticket/create");

        JSONObject data = new JSONObject();
        try {
            // A null type throws NullPointerException here; the catch turns it into a failure
            // result.
            data.put("type", this.type.getValue());
            data.put("content", this.content);
            data.put("contact", this.contact);
            RequestHelper.fillDeviceInfo(data, "tsdk-ticket-151351");
            RequestHelper.fillUserInfo(data);
            JSONObject response = RequestHelper.doPost(path, data);
            boolean ok = response.getBoolean("ok");
            if (!ok)
                this.errorMessage = response.getString("message");
            return ok;
        } catch (Exception e) {
            this.errorMessage = e.getMessage();
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (callback == null) return;

        if (ok) callback.onResult(0, "");
        else callback.onResult(1, errorMessage);
        // Cleared after delivery so the task stops holding the callback, and a later call would
        // return at the null check.
        callback = null;
    }
}
