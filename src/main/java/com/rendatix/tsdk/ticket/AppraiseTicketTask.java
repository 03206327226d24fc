/*
 * Background task that posts a ticket rating (id, solved flag, star count) together with user info
 * to the ticket/appraise service. doInBackground returns the server's ok flag and, on failure,
 * keeps the server message or the exception text. onPostExecute then runs on the UI thread and
 * reports code 0 with an empty message on success, or code 1 with the kept message.
 */
package com.rendatix.tsdk.ticket;

import android.os.AsyncTask;

import com.rendatix.tsdk.Callback;
import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;

import org.json.JSONObject;

class AppraiseTicketTask extends AsyncTask<Void, Integer, Boolean> {
    private int id;
    private boolean isSolved;
    private int star;

    /**
     * Written on the background thread and read later in onPostExecute.
     */
    private String errorMessage = "";
    private Callback callback;

    AppraiseTicketTask(int id, boolean isSolved, int star, Callback callback) {
        this.id = id;
        this.isSolved = isSolved;
        this.star = star;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        String path = Platform.getServicePath("ticket/appraise");

        JSONObject data = new JSONObject();
        try {
            data.put("id", this.id);
            data.put("isSolved", this.isSolved);
            data.put("star", this.star);
            RequestHelper.fillUserInfo(data);
            JSONObject response = RequestHelper.doPost(path, data);
            // A missing ok key throws JSONException, which lands in the catch and yields false.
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
        if (ok) callback.onResult(0, "");
        else callback.onResult(1, errorMessage);
    }
}
