/*
 * Posts one tracking event to the service's track/event path on a background thread and returns
 * the reply's "ok" flag. The body holds the event name, the params as a JSON object and the user
 * fields that RequestHelper adds. Any exception is logged through Platform.debug and gives false.
 */
package com.rendatix.tsdk;

import android.os.AsyncTask;

import java.util.Map;

import org.json.JSONObject;

class TrackEventTask extends AsyncTask<Void, Integer, Boolean> {
    private String eventName;
    private Map params;

    public TrackEventTask(String eventName, Map params) {
        this.eventName = eventName;
        this.params = params;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        String path = Platform.getServicePath("track/event");

        JSONObject data = new JSONObject();
        try {
            data.put("eventName", eventName);
            data.put("params", new JSONObject(params));
            RequestHelper.fillUserInfo(data);
            return RequestHelper.doPost(path, data).getBoolean("ok");
        } catch (Exception e) {
            Platform.debug("track event fail: " + e.getMessage());
        }
        return false;
    }
}
