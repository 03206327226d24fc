/*
 * Builds, signs and sends JSON POST requests to the service. fillDeviceInfo and fillUserInfo add
 * device, user and character fields from Platform state to a request body. doPost then calls
 * fillSignature, which adds app identity and a timestamp and computes a SHA-1 hex signature over
 * the sorted key/value pairs, the app key and, when openId is present, the user's session. The
 * body is posted and the reply is parsed as a JSONObject.
 */
package com.rendatix.tsdk;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {
	
	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'				
	};
	
	/**
	 * Each byte becomes two lowercase hex characters, high nibble first, so the output is always
	 * twice the input length.
	 */
	private static String hexString(byte[] bytes) {
         int len = bytes.length;
         StringBuilder ret = new StringBuilder(len * 2);
         for (int i = 0; i < len; i++) {
        	 // The shift sign-extends negative bytes, so the 0x0f mask is needed to keep the index
        	 // in 0..15; byte 0xAB (-85) gives 'a' then 'b'.
        	 ret.append(HEX_DIGITS[(bytes[i] >> 4) & 0x0f]);
        	 ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
         }
         return ret.toString();
	}
	
	public static String sha1hex(String data) {
		// Null input returns null rather than a hash.
		if (null == data) { return null; }
		try {
			MessageDigest sh = MessageDigest.getInstance("SHA1");
			// getBytes() uses the platform default charset, so non-ASCII data hashes according to
			// that charset.
			sh.update(data.getBytes());
			return hexString(sh.digest());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public static void fillDeviceInfo(JSONObject j, String encryptKey) throws JSONException {
		if (j == null) return;
		DeviceLiteInfo deviceLiteInfo = DeviceLiteInfo.create();
		// Seconds since the epoch. The same value is sent as deviceTime and appended to
		// encryptKey, so the two stay in step.
		long deviceTime = new Date().getTime()/1000;
		j.put("deviceTime", deviceTime);
		j.put("deviceLiteHash", deviceLiteInfo.toEncryptedJson(encryptKey + deviceTime));
		if (Platform.getInstance().isDebugMode()) {
			Platform.debug(deviceLiteInfo.toJson());
		}
	}
	
	public static void fillUserInfo(JSONObject j) throws JSONException {
		UserInfo user = Platform.getInstance().getCurrentUser();
		if (user != null) {
			j.put("openId", user.openId);
			j.put("loginType", user.loginType);
		}
		CharacterInfo character = Platform.getInstance().getCurrentCharacter();
		if (character != null) {
			j.put("serverId", character.getServerId());
			j.put("gameUid", character.gameUid);
			j.put("gameNickname", character.gameNickname);
			j.put("gameLevel", character.gameLevel);
		}
	}
	
	/**
	 * Mutates j in place: it adds appId, channelId, timestamp and signature, and removes appKey.
	 */
	private static void fillSignature(JSONObject j) throws Exception {
		AppInfo appInfo =  Platform.getInstance().getAppInfo();
		j.put("appId", appInfo.getAppId());
        j.put("channelId", appInfo.getChannelId());
        j.put("timestamp", new Date().getTime() / 1000);
		// A TreeMap sorts keys, so the signed string does not depend on JSONObject's iteration
		// order.
		TreeMap<String, String> list = new TreeMap<String, String>();
		Iterator<String> it = j.keys();
		while (it.hasNext()) {
			String key = it.next();
			// If reading the value fails, the key is still signed with an empty value.
			String value = "";
			try {
				Object v = j.get(key);
				value = v.toString();
			} catch (Exception e) {
			}
			// appKey is left out of the pairs because the app key is appended once at the end. For
			// example, body {b:2, a:1} with key K signs "a1b2K".
			if (key.compareTo("appKey") != 0) {
				list.put(key, value);
			}
		}
		if (appInfo.getAppKey() == null) {
			throw new Exception("app Key not exist");
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : list.entrySet()) {
			sb.append(e.getKey());
			sb.append(e.getValue());
		}
		sb.append(appInfo.getAppKey());
		// Requests that carry openId also sign the current session, appended after the app key, so
		// they fail unless a user is logged in.
		if (j.has("openId")) {
			UserInfo user = Platform.getInstance().getCurrentUser();
			if (user == null) {
				throw new Exception("user it not logged in when do request with openId");
			}
			sb.append(user.session);
		}
		String signature = RequestHelper.sha1hex(sb.toString());
		// Removed after hashing, so an appKey put in the body by a caller is never transmitted.
		j.remove("appKey");
		j.put("signature", signature);
		Platform.debug("signature=" + signature);
	}
	
	/**
	 * The caller's JSONObject is modified by signing before it is sent.
	 */
	public static JSONObject doPost(String u, JSONObject j) throws Exception {
		RequestHelper.fillSignature(j);
		Platform.debug("request:" + u);
		Platform.debug("request:" + j.toString());
		URL url = new URL(u);
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		try {
			http.setRequestProperty("Content-Type", "application/json");
			// Connect and read each time out after 9 seconds.
			http.setConnectTimeout(9000);
			http.setReadTimeout(9000);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// The request body is encoded with the default charset, while the response is decoded
			// as UTF-8.
			http.getOutputStream().write(j.toString().getBytes());
			http.getOutputStream().flush();
			http.getOutputStream().close();
			InputStreamReader in = new InputStreamReader(http.getInputStream(), "utf-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[256];
			int rc;
			// read() returns -1 at end of stream, which ends the loop.
			while ((rc = in.read(buffer)) > 0) {
				sb.append(buffer, 0, rc);
			}
			in.close();
			Platform.debug("response:" + sb.toString());
			// A response that is not a JSON object throws JSONException to the caller.
			return new JSONObject(sb.toString());
		} finally {
			// The connection is released even when writing, reading or parsing throws.
			http.disconnect();
		}
	}
}
