/*
 * Holds a product's id, name and coin amount, all set once in the constructor; only the id and the
 * coins have getters.
 */
package com.rendatix.tsdk;

/**
 * 商品信息
 */
public class ProductInfo {
    private String productId;
    private String name;
    private int coins;

    public ProductInfo(String productId, String name, int coins) {
        this.productId = productId;
        this.name = name;
        this.coins = coins;
    }

    public String getProductId() {
        return productId;
    }

    public int getCoins() {
        return coins;
    }
}
