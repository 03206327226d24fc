/*
 * Holds the logged-in account's data as public fields, plus a small value type for linked
 * third-party accounts. toString renders most fields as a JSON string; sign is not included.
 */
package com.rendatix.tsdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * RequestHelper signs the session into any request that carries this openId.
	 */
	public int openId;
	public String session;
	public long timestamp;
	public String sign;
	public String loginType;
	public String thirdAccount;
	/**
	 * Defaults of zero and false stand in until the values are set.
	 */
	public long registerTimestamp = 0;
	public boolean isNew = false;
	public HashMap<String, String> thirdProfile = new HashMap<String, String>();
	public List<ThirdAccount> bindAccounts = new ArrayList<ThirdAccount>();
	public List<String> latestServers = new ArrayList<String>();
	
	public static class ThirdAccount {
		private String accountId;
		private String nickname;
		private String type;
		public ThirdAccount(String accountId, String nickname, String type) {
			this.accountId = accountId;
			this.nickname = nickname;
			this.type = type;
		}
		public String getAccountId() {
			return accountId;
		}
		public String getNickname() {
			return nickname;
		}
		public String getType() {
			return type;
		}
		
	}
	
	/**
	 * Returns an empty string if building the JSON throws a JSONException.
	 */
	public String toString() {
		JSONObject object = new JSONObject();
		String res = "";
		try {
			object.put("openId", openId);
			object.put("session", session);
			object.put("timestamp", timestamp);
			object.put("loginType", loginType);
			object.put("thirdAccount", thirdAccount);
			object.put("thirdProfile", thirdProfile);
			object.put("bindAccounts", bindAccounts);
			object.put("latestServers", latestServers);
			object.put("registerTimestamp", registerTimestamp);
			object.put("isNew", isNew);
			res = object.toString();
		} catch (JSONException e) {
		}
		return res;
	}
}
