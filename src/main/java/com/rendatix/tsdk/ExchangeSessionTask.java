/*
 * Posts to the exchangeSession service of a login component on a background thread and reports the
 * outcome through an ILogin.Callback on the main thread. doInBackground adds device info to the
 * request params, and user info too when binding. On success it parses the response into a fresh
 * UserInfo; otherwise it records an error message. onPostExecute then calls onSuccess with that
 * UserInfo, or onError with the FAIL_EXCHANGE_SESSION code and the stored message.
 */
package com.rendatix.tsdk;

import android.os.AsyncTask;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class ExchangeSessionTask extends AsyncTask<Void,Integer, Boolean> {
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask orders these two steps, so no
     * lock is needed.
     */
    private String errorMessage;
    private ILogin.Callback loginCallback = null;
    private JSONObject params;
    private Component component;
    /**
     * When true, the caller's user info is added to params before posting, which is all that
     * separates a bind from a plain session exchange here.
     */
    private boolean doBind = false;
    private UserInfo userInfo = new UserInfo();

    public ExchangeSessionTask(Component component, ILogin.Callback callback, JSONObject params, boolean doBind) {
        this.component = component;
        this.loginCallback = callback;
        this.params = params;
        this.doBind = doBind;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        boolean isSuccess;
        try {
            String path = Platform.getServicePath(component.getName(), "exchangeSession");
            if(doBind) {
                RequestHelper.fillUserInfo(params);
            }

            // params is modified in place, so the caller's JSONObject also carries the added
            // device and user fields afterwards.
            RequestHelper.fillDeviceInfo(params, "YOUR_DEVICE_INFO_KEY");
            JSONObject response = RequestHelper.doPost(path, params);
            // Every field below is read with a strict getter, so a missing or mistyped field
            // throws even when ok is true. The catch then reports a failure with the exception
            // message, and the partly filled userInfo is never delivered.
            if(response.getBoolean("ok")) {
                userInfo.openId = response.getInt("openId");
                userInfo.session = response.getString("session");
                userInfo.sign = response.getString("sign");
                userInfo.timestamp = response.getLong("timestamp");
                userInfo.loginType = response.getString("loginType");
                userInfo.thirdAccount = response.getString("thirdAccount");
                JSONArray bindAccounts = response.getJSONArray("bindAccounts");
                for(int i = 0; i < bindAccounts.length(); ++i) {
                    JSONObject bindAccountInfo = bindAccounts.getJSONObject(i);
                    String type = bindAccountInfo.getString("type");
                    String accountId = bindAccountInfo.getString("accountId");
                    String nickname = bindAccountInfo.getString("nickname");

                    // ThirdAccount takes the account id first, then the nickname, then the type,
                    // which differs from the order the fields are read.
                    userInfo.bindAccounts.add(new UserInfo.ThirdAccount(accountId,nickname,type));
                }

                JSONArray latestServers = response.getJSONArray("latestServers");
                for(int i = 0; i < latestServers.length(); ++i) {
                    userInfo.latestServers.add(latestServers.getString(i));
                }

                JSONObject thirdProfile = response.getJSONObject("thirdProfile");
                Iterator<String> keys = thirdProfile.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    String value = thirdProfile.getString(key);
                    userInfo.thirdProfile.put(key, value);
                }

                isSuccess = true;
            } else {
                isSuccess = false;
                // A server-side refusal keeps the server's message, or "server error" when none is
                // sent.
                errorMessage = response.optString("message","server error");
            }

        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        // With a null callback the result is dropped without notice.
        if (null != loginCallback) {
            if (isSuccess) {
                loginCallback.onSuccess(userInfo);
            } else {
                // The code is FAIL_EXCHANGE_SESSION for both server refusals and thrown
                // exceptions; only the message tells them apart.
                loginCallback.onError(TSDKError.FAIL_EXCHANGE_SESSION.getCode(), errorMessage);
            }
        }
    }
}
