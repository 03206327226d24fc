/*
 * Gets an order id from the server off the main thread, then reports it. doInBackground posts the
 * current user's open id and the purchase fields to the common/createOrder service and reads ok,
 * then orderId or message from the reply. onPostExecute runs on the main thread, first notifying
 * the platform delegate with the recharge details, then calling the callback. An order id of 0
 * marks failure: no user, a refusal or any exception leaves it at 0 with errorMessage set.
 */
package com.rendatix.tsdk;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

class CreateOrderTask extends AsyncTask<Void, Integer, Long> {
    CreateOrderIdCallback callback;
    int coins;
    String productId;
    String serverId;
    String gameUid;
    String userdata;
    String payType;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned.
     */
    String errorMessage;

    public interface CreateOrderIdCallback {
        void onSuccess(long orderId);

        void onError(String message);
    }

    public CreateOrderTask(int coins, String productId, String serverId, String gameUid, String userdata, String payType, CreateOrderIdCallback callback) {
        this.callback = callback;
        this.coins = coins;
        this.productId = productId;
        this.serverId = serverId;
        this.gameUid = gameUid;
        this.userdata = userdata;
        this.payType = payType;
    }

    @Override
    protected Long doInBackground(Void... voids) {
        Long orderId = 0L;
        UserInfo user = Platform.getInstance().getCurrentUser();
        // With no logged-in user no request is sent and 0 is returned.
        if (null == user) {
            errorMessage = "user is not logged";
        } else {
            String url = Platform.getServicePath("common/createOrder");

            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("openId", user.openId);
                jsObj.put("productId", productId);
                jsObj.put("coins", coins);
                jsObj.put("serverId", serverId);
                jsObj.put("gameUid", gameUid);
                jsObj.put("userdata", userdata);
                jsObj.put("payType", payType);
                // The reply replaces the request object; under org.json a reply missing ok,
                // orderId or message throws JSONException and lands in the catch.
                jsObj = RequestHelper.doPost(url, jsObj);
                boolean ok = jsObj.getBoolean("ok");
                if (ok) {
                    orderId = jsObj.getLong("orderId");
                } else {
                    errorMessage = jsObj.getString("message");
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = e.getMessage();
            }
        }
        return orderId;
    }

    @Override
    protected void onPostExecute(Long orderId) {
        super.onPostExecute(orderId);
        // Zero is the failure marker, so a server order id of 0 also goes to onError.
        if (orderId != 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderId", orderId);
            params.put("coins", coins);
            params.put("chargeRate", Platform.getInstance().getAppInfo().getRechargeRate());
            params.put("productId", productId);
            params.put("serverId", serverId);
            params.put("gameUid", gameUid);
            params.put("userdata", userdata);
            // The delegate hears of the order before the caller's callback runs.
            Platform.getInstance().getDelegate().onPostRechargeRequest(params);

            callback.onSuccess(orderId);
        } else {
            callback.onError(errorMessage);
        }
    }
}
