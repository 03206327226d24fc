/*
 * Gathers device identifiers (telephony device ID, SIM serial, Android ID and MAC address), the
 * build model, brand and API level, and a per-app UUID kept in the activity's preferences, then
 * renders them as JSON. create() is the only way to get an instance. It reads the activity from
 * Platform.getInstance(), so the platform must already hold an activity when it is called.
 * toEncryptedJson passes toJson() through DES in CBC mode with PKCS5 padding and Base64-encodes
 * the cipher text. getMacAddress is public on its own and falls back from WifiManager to walking
 * the network interfaces.
 */
package com.rendatix.tsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLiteInfo {
    /**
     * These identifier fields start as empty strings, so toJson emits "" when the matching lookup
     * in create() throws. A lookup that returns null replaces this default instead.
     */
    private String deviceId = "";
    private String androidId = "";
    private String serial = "";
    private String mac = "";
    private String model;
    private String brand;
    private int apiLevel;
    private String appUUID;

    /**
     * Private, so instances come only from create(), which assigns every field.
     */
    private DeviceLiteInfo() {
    }

    /**
     * Formats bytes as lowercase two-digit hex joined by colons. For example, {0x0A, 0xFF} becomes
     * "0a:ff", and an empty array yields "".
     */
    private static String byte2hex(byte[] buffer) {
        StringBuffer sb = new StringBuffer(buffer.length);
        String temp;
        for (int i = 0, l = buffer.length; i < l; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString gives
            // "ff" rather than the sign-extended "ffffffff".
            temp = Integer.toHexString(buffer[i] & 0XFF);
            if (temp.length() == 1) {
                //1得到一位的进行补0操作
                sb.append("0").append(temp);
            } else {
                sb.append(temp);
            }
            // The separator is skipped after the last byte, so the result has no trailing colon.
            if (i < l - 1) {
                sb.append(':');
            }
        }
        return String.valueOf(sb);
    }

    /**
     * Returns the MAC address as text, or "" when none is found. Below API 23 it first asks
     * WifiManager for the current connection's address. If that gives nothing, and the device is
     * on API 9 or above, it takes the first network interface that carries a non-loopback,
     * non-link-local address and formats that interface's hardware address with byte2hex.
     */
    @SuppressLint("MissingPermission")
    public static String getMacAddress() {
        // 获取mac地址：
        String macAddress = "";

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            WifiManager wifiManager = (WifiManager) Platform.getInstance()
                    .getActivity().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);

            // The null checks cover a missing Wi-Fi service or missing connection info, which
            // leave macAddress as "".
            WifiInfo wifiInfo = (null == wifiManager ? null : wifiManager
                    .getConnectionInfo());
            if (null != wifiInfo) {
                //获取mac地址：
                macAddress = wifiInfo.getMacAddress();
            }
            // A non-empty Wi-Fi result is returned at once. Otherwise macAddress is reset to "",
            // because getMacAddress may have returned null, and the interface scan below runs.
            if(null != macAddress && !macAddress.isEmpty())
                return macAddress;

            //如果上面能抓到地址，就不执行下面的了
            macAddress = "";
        }

        // NetworkInterface.getHardwareAddress is only available from API 9, so older devices
        // return what the Wi-Fi step left, which is always "" at this point.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return macAddress;
        }

        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();){
                NetworkInterface nf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = nf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only an interface carrying a routable address counts, so loopback and
                    // link-local-only interfaces are passed over.
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress())
                    {
                        byte[] mac = nf.getHardwareAddress();
                        // An interface without a hardware address ends the scan of its own
                        // addresses, and the outer loop moves on to the next interface.
                        if (null == mac)
                            break;
                        macAddress = byte2hex(mac);
                        return macAddress;
                    }
                }
            }

        } catch (SocketException e) {
        }
        // A SocketException from the enumeration is swallowed. Reaching this line means no
        // suitable interface was found, so the result is "".
        return macAddress;
    }

    /**
     * Builds an instance from the current platform activity. Each identifier lookup sits in its
     * own try block, so one failure leaves that field at "" while the rest still fill in. The
     * exception is the MAC address and device ID, which share a block, so a throw from
     * getMacAddress also skips the device ID.
     */
    @SuppressLint("MissingPermission")
    public static DeviceLiteInfo create() {
        DeviceLiteInfo deviceLiteInfo = new DeviceLiteInfo();
        final Activity activity = Platform.getInstance().getActivity();
        TelephonyManager tm = (TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            deviceLiteInfo.mac = getMacAddress();
            deviceLiteInfo.deviceId = tm.getDeviceId();
        } catch (Exception ignored) {
        }
        try {
            deviceLiteInfo.serial = tm.getSimSerialNumber();
        } catch (Exception ignored) {
        }
        try {
            deviceLiteInfo.androidId = Settings.Secure.getString(activity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        deviceLiteInfo.model = android.os.Build.MODEL;
        deviceLiteInfo.brand = android.os.Build.BRAND;
        deviceLiteInfo.apiLevel = Build.VERSION.SDK_INT;
        // getPreferences ties the file to this activity's class. The UUID is generated and stored
        // only when absent, so the same activity class gets the same value on every later call
        // until the app's data is cleared.
        SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE);
        String appUUID = preferences.getString("appUUID", "");
        if (appUUID.isEmpty()) {
            appUUID = UUID.randomUUID().toString();
            preferences.edit().putString("appUUID",appUUID).apply();
        }
        deviceLiteInfo.appUUID = appUUID;

        return deviceLiteInfo;
    }

    /**
     * Encrypts the UTF-8 bytes of content with DES/CBC/PKCS5Padding. The key comes from the first
     * 8 bytes of key in the platform default charset, and DESKeySpec throws for a shorter key.
     * Output is padded up to a multiple of 8, so 20 bytes of JSON become 24. Any failure is
     * printed and null is returned.
     */
    private static byte[] encrypt(String content, String key) {
        byte[] encrypted = null;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey mKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // The receiving side must decrypt with this same 8-byte IV and the same key.
            byte[] iv = new byte[]{0, 1, 2, 3, 4, 0, 0, 0};
            IvParameterSpec IV = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, mKey, IV);
            encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Returns the device JSON encrypted by encrypt() and Base64-encoded with DEFAULT flags. Those
     * flags wrap lines at 76 characters and end the text with a newline, and the receiver has to
     * tolerate both.
     */
    public String toEncryptedJson(String key) {
        byte[] encrypted = encrypt(toJson(), key);
        return new String(Base64.encode(encrypted, Base64.DEFAULT));
    }

    /**
     * Writes the fields into a flat JSON object whose "type" is always "android". apiLevel goes in
     * as a number and every other value as a string. A field holding null is left out, because
     * org.json's put removes a key whose value is null.
     */
    public String toJson() {
        JSONObject deviceJsonObj = new JSONObject();
        try {
            deviceJsonObj.put("type", "android");
            deviceJsonObj.put("deviceId", deviceId);
            deviceJsonObj.put("androidId", androidId);
            deviceJsonObj.put("serial", serial);
            deviceJsonObj.put("model", model);
            deviceJsonObj.put("brand", brand);
            deviceJsonObj.put("apiLevel", apiLevel);
            deviceJsonObj.put("mac", mac);
            deviceJsonObj.put("appUUID", appUUID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceJsonObj.toString();
    }

}
