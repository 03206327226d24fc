/*
 * Holds the application state that the SDK works from: ids and key, channel, recharge rate,
 * product list, upgrade details and two string maps of client settings. The constructor stores
 * every argument by reference, so the product list and both maps stay shared with whoever built
 * them. After construction the only field that can change is the channel id, through setChannelId;
 * every other field is only read. findProduct scans the stored product list and getClientOption
 * reads the options map. The string constants name a switch key and a counter key for each of five
 * report kinds.
 */
package com.rendatix.tsdk;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 包含了应用当前的状态信息
 */
public final class AppInfo {
    /**
     * Keys come in pairs, one _switch and one _counter per report kind, and each string equals its
     * constant's name without the _tag suffix.
     */
    public static final String push_ping_switch_tag = "push_ping_switch";
    public static final String push_ping_counter_tag = "push_ping_counter";
    public static final String push_crash_report_switch_tag = "push_crash_report_switch";
    public static final String push_crash_report_counter_tag = "push_crash_report_counter";
    public static final String push_anr_report_switch_tag = "push_anr_report_switch";
    public static final String push_anr_report_counter_tag = "push_anr_report_counter";
    public static final String push_deviceInfo_switch_tag = "push_deviceInfo_switch";
    public static final String push_deviceInfo_counter_tag = "push_deviceInfo_counter";
    public static final String push_packageInfo_switch_tag = "push_packageInfo_switch";
    public static final String push_packageInfo_counter_tag = "push_packageInfo_counter";

    private int appId;
    private String appKey;
    private int channelId;
    /**
     * Exposed as getRechargeRate; CreateOrderTask copies it into the recharge parameters under the
     * name chargeRate, and UnityAndroid sends it to Unity after login.
     */
    private int chargeRate;
    private String latestVersion;
    private String latestVersionName;
    private String storeLink;
    private String action;
    private boolean forceUpgrade;
    /**
     * Shared, not copied: getProducts hands out this same list, so changes made through it are
     * seen by findProduct and by every other holder.
     */
    private List<ProductInfo> products;
    /**
     * Read through getClientOption and getClientOptions; clientConfigs is a separate map, reached
     * only through getclientConfigs.
     */
    private Map<String, String> clientOptions;
    private Map<String, String> clientConfigs;

    /**
     * AppInfo struct
     *
     * @param appId          应用ID
     * @param appKey         应用KEY
     * @param channelId      渠道标识
     * @param chargeRate     充值费率
     * @param products       商品列表
     * @param latestVersion  最新版本号
     * @param storeLink      下载地址
     * @param forceUpgrade   是否强制升级
     * @param clientOptions  客户端自定义配置内容
     */
    public AppInfo(int appId, String appKey, int channelId, int chargeRate, List<ProductInfo> products,
                   String latestVersion, String latestVersionName,
                   boolean forceUpgrade, String storeLink, String action,
                   Map<String, String> clientOptions, Map<String, String> clientConfigs) {
        // Parameter order differs from field order (forceUpgrade, storeLink, action come last), so
        // callers must follow the signature, not the field list.
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;
        this.chargeRate = chargeRate;
        this.products = products;
        this.latestVersion = latestVersion;
        this.latestVersionName = latestVersionName;
        this.forceUpgrade = forceUpgrade;
        this.storeLink = storeLink;
        this.action = action;
        this.clientOptions = clientOptions;
        this.clientConfigs = clientConfigs;
    }

    /**
     * 获取应用ID
     * @return 应用ID
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 获取应用KEY
     * @return 应用key
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取渠道标识
     * @return 渠道ID
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * 获取下载地址
     * @return 安装包下载地址
     */
    public String getStoreLink() {
        return storeLink;
    }

    /**
     * 获取最新版本号
     * @return 版本号
     */
    public String getLatestVersion() {
        return latestVersion;
    }

    /**
     * 获得版本名
     * @return latest 最新版本名称
     */
    public String getLatestVersionName() {
        return latestVersionName;
    }

    /**
     * 获取运行操作
     * @return 运行操作
     */
    public String getAction() {
        return action;
    }

    /**
     * 是否强制升级
     * @return true 强制升级
     */
    public boolean getForceUpgrade() {
        return forceUpgrade;
    }


    /**
     * 获取客户端配置
     * @return 配置列表
     */
    public Map<String, String> getClientOptions() {
        return clientOptions;
    }

    /**
     * 获取客户端配置
     * @return 自定义配置列表
     */
    public Map<String, String> getclientConfigs() { return clientConfigs;}

    /**
     * 获取商品信息
     * @return 商品信息
     */
    public final List<ProductInfo> getProducts() {
        return products;
    }

    /**
     * 获得充值费率
     * @return 充值费率
     */
    public int getRechargeRate() {
        return chargeRate;
    }

    /**
     * 查找特定商品
     * @param productId 商品id
     * @return 商品详细信息
     */
    public ProductInfo findProduct(String productId) {
        // Linear scan in list order; the first product whose id compares equal wins. For ids x, y,
        // x and productId x, the first entry is returned. An empty list, or no match, gives null.
        for (ProductInfo p : products) {
            if (p.getProductId().compareTo(productId) == 0) {
                return p;
            }
        }
        return null;
    }


    /**
     * 获取配置信息
     * @param key 配置键值
     * @return 配置值字符串
     */
    public String getClientOption(String key) {
        // A key absent from the map gives null, per Map.get.
        return clientOptions.get(key);
    }


    /**
     * The one mutator in the class; every other field keeps the value the constructor gave it.
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }
}
