/*
 * Test harness that puts a login button and a recharge button on the given Activity and sets up
 * Platform. Callers configure it through the setters and addComponent before calling run. run
 * builds the UI and then starts Platform setup with those values. Button handlers read the fields
 * when clicked, so later setter calls still affect them. Each outcome is shown as a short toast.
 */
package com.rendatix.tsdk;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TestRunner {
	Activity activity;
	LinearLayout layout;
	boolean debug;
	String serviceUrl;
	private int appId, channelId;
	private String appKey;
	/**
	 * Default character and recharge values are used when setCharacter or setRechargeCoins is not
	 * called.
	 */
	private String serverId = "1";
	private String serverName = "tsdk测试";
	private String gameUid = "10311";
	private String gameNickname = "大杀四方";
	private int gameLevel = 21;
	private int rechargeCoins = 25;
	String loginCompName;
	String paymentCompName;
	List<Component> components = new ArrayList<Component>();
	
	public void showMessage(String s) {
		Toast msg = Toast.makeText(activity, s, Toast.LENGTH_SHORT);
		msg.show();
	}
	
	public TestRunner(Activity activity) {
		this.activity = activity;
	}
	
	public void setAppInfo(int appId, String appKey, int channelId) {
		this.appId = appId;
		this.appKey = appKey;
		this.channelId = channelId;
	}
	
	public void setRechargeCoins(int rechargeCoins) {
		this.rechargeCoins = rechargeCoins;
	}
	
	public void setLoginCompName(String loginCompName) {
		this.loginCompName = loginCompName;
	}
	
	public void setPaymentCompName(String paymentCompName) {
		this.paymentCompName = paymentCompName;
	}
	
	public void setCharacter(String serverId, String serverName, String gameUid, String gameNickname, int gameLevel) {
		this.serverId = serverId;
		this.serverName = serverName;
		this.gameUid = gameUid;
		this.gameNickname = gameNickname;
		this.gameLevel = gameLevel;
	}
	
	/**
	 * Feeds SetupParams in run; without this call, debug stays false and serviceUrl stays null.
	 */
	public void setServiceUrl(boolean debug, String serviceUrl) {
		this.debug = debug;
		this.serviceUrl = serviceUrl;
	}
	
	public void addComponent(Component c) {
		this.components.add(c);
	}
	
	/**
	 * Returns null until run() has built the UI.
	 */
	public LinearLayout getLayout() {
		return layout;
	}
	
	/**
	 * Replaces the activity's whole content view with the two buttons.
	 */
	private void createUI() {
		layout = new LinearLayout(activity);
		Button bt_login = new Button(activity);
		bt_login.setText("登录");
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Platform.getInstance().login(loginCompName, new ILogin.Callback() {
					@Override
					public void onSuccess(UserInfo user) {
						showMessage("#login success");
						// After a successful login, reports the configured character with an empty
						// first argument and zeros for the last two.
						Platform.getInstance().reportGameData("", serverId, serverName, gameUid, gameNickname, gameLevel, 0, 0);
					}
					@Override
					public void onError(int errorCode, String message) {
						showMessage("#login fail: " + message);
					}
				}, false);
			}
		});
		layout.addView(bt_login);
		Button bt_recharge = new Button(activity);
		bt_recharge.setText("充值");
		bt_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the configured payment component and rechargeCoins, which defaults to 25,
				// with a fixed "tsdk_test" string.
				Platform.getInstance().recharge(paymentCompName, rechargeCoins,
						serverId, gameUid, "tsdk_test", new IPayment.Callback() {
					@Override
					public void onSuccess() {
						showMessage("#recharge success!");
					}
					@Override
					public void onCancel() {
						showMessage("#recharge cancel!");
					}
					@Override
					public void onError(int errorCode, String message) {
						showMessage("#recharge fail:" + errorCode + "," + message);
					}
				});
			}
		});
		layout.addView(bt_recharge);
		activity.setContentView(layout);
	}
	
	private void uiUpdate() {
		
	}
	
	public void run() {
		// The UI is created before setup starts, so the buttons show while setup is still running.
		this.createUI();
		Platform.SetupParams setupParams = new Platform.SetupParams(appId, appKey, channelId);
		setupParams.setDebugMode(this.debug);
		setupParams.setServiceHost(this.serviceUrl);
		// components is passed as the same list addComponent fills.
		Platform.getInstance().setup(activity, setupParams, components, new Platform.SetupCallback() {
			@Override
			public void onSuccess(AppInfo appInfo) {
				showMessage("TSDK init success");
			}
			@Override
			public void onError(int errorCode, String message) {
				showMessage("TSDK init fail:" + message);
			}
		});
	}
}
