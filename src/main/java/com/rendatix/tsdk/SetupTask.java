/*
 * Runs the app setup call off the UI thread and reports the result on it. doInBackground posts the
 * app identity, version and package details to "app/setup". When the reply has ok true, it turns
 * the reply into an AppInfo. Otherwise it stores an error message. onPostExecute reads those two
 * fields to choose the callback, so a non-null appInfo is the only success signal.
 */
package com.rendatix.tsdk;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class SetupTask extends AsyncTask<Void, Integer, Boolean> {
	
	private Platform.SetupCallback callback;
	private String errorMessage;
	private AppInfo appInfo;
	private int appId, channelId;
	private String appKey;
	
	public SetupTask(int appId, int channelId, String appKey, Platform.SetupCallback callback) {
		this.appId = appId;
		this.channelId = channelId;
		this.appKey = appKey;
		this.callback = callback;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		String path = Platform.getServicePath("app/setup");
		JSONObject j = new JSONObject();
		try {
			j.put("appId", appId);
			j.put("channelId", channelId);
			// appKey is placed here only so signing can use it; RequestHelper strips it from the
			// body before posting.
			j.put("appKey", appKey);
			j.put("versionCodeBuild", Utils.getVersionBuild());
			j.put("version", Utils.getVersionName());
			j.put("packageName", Utils.getPackageName());
			j.put("debugMode", Platform.getInstance().isDebugMode());
			JSONObject r = RequestHelper.doPost(path, j);
			// A reply with ok false yields the server's message, or an empty string when the reply
			// has none.
			if (r.getBoolean("ok")) {
				// getInt, getString and getJSONArray throw when a field is missing, and that throw
				// is caught below, so every listed field is required.
				int chargeRate = r.getInt("chargeRate");
				ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
				JSONArray jproducts = r.getJSONArray("products");
				for (int i=0; i< jproducts.length(); i++) {
					JSONObject x = jproducts.getJSONObject(i);
					String productId = x.getString("productId");
					String name = x.getString("name");
					int coins = x.getInt("coins");
					ProductInfo p = new ProductInfo(productId, name, coins);
					products.add(p);
				}
				String latestVersion = r.getString("latestVersion");
				String latestVersionName = r.getString("latestVersionName");
				boolean forceUpgrade = r.getBoolean("forceUpgrade");
				String storeLink = r.getString("storeLink");
				String action = r.getString("action");
				HashMap<String, String> clientOptions = new HashMap<String, String>();
				// clientOptions and clientConfigs are optional; when absent, the maps stay empty.
				JSONObject clientOptions_ = r.optJSONObject("clientOptions");
				if (clientOptions_ != null) {
					Iterator<String> keys = clientOptions_.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = clientOptions_.getString(key);
						clientOptions.put(key, value);
					}
				}
				HashMap<String, String> appConfigs = new HashMap<String, String>();
				JSONObject clientConfigs_ = r.optJSONObject("clientConfigs");
				if (clientConfigs_ != null) {
					Iterator<String> keys = clientConfigs_.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						String value = clientConfigs_.getString(key);
						appConfigs.put(key, value);
					}
				}
				// The only assignment of appInfo, reached only after every required field parsed.
				appInfo = new AppInfo(appId, appKey, channelId, chargeRate, products,
						latestVersion, latestVersionName, forceUpgrade, storeLink, action,
						clientOptions, appConfigs);
			} else {
				errorMessage = r.optString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = e.getMessage();
		}
		return appInfo != null;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result){
			this.callback.onSuccess(appInfo);
		} else {
			// Every failure is reported with error code -1.
			this.callback.onError(-1, errorMessage);
		}
	}
}
