/*
 * Defines the payment contract: recharge and buyProduct report asynchronously through Callback,
 * which keeps a user cancel separate from an error code, and ProductListCallback delivers fetched
 * product lists.
 */
package com.rendatix.tsdk;

import java.util.List;

public interface IPayment {
    interface Callback {
        void onSuccess();
        void onCancel();
        void onError(int rc, String message);
    }

    interface ProductListCallback {
        void onSuccess(List<ProductInfo> productInfoList);
        void onError(int rc, String message);
    }

    int openPayment(int price, String productName);
    void recharge(long sequenceNo, int price, int rechargeRate, String serverId, String gameId, String ext, Callback callback);

    void buyProduct(long sequenceNo,
                    String productId, String serverId, String gameId, String ext, int price,
                    Callback callback);
}
