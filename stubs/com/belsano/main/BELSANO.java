// Stand-in for the platform SDK (a sign-in and billing service, not rebuilt). It answers through the
// NBResult given to init: 100 init, 200 login, 400/401 logout, 307 bind phone, and 301 (unpaid) for
// every order unless a test's own setPaid(true) says otherwise. Reports and lifecycle calls only log.
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class BELSANO {
	private static final String TAG = "NBSDK";
	private static final BELSANO instance = new BELSANO();
	private NBResult listener;
	private String uid, token;
	private int logins;
	private boolean paid;

	public static BELSANO getInstance() {
		return instance;
	}

	/** Starts a fresh session: nobody signed in, orders unpaid. */
	public void init(Activity activity, NBResult result) {
		listener = result;
		uid = token = null;
		paid = false;
		answer(100, "pfid", "1");
	}

	public void login() {
		uid = "u" + (++logins);
		token = UUID.randomUUID().toString();
		answer(200, "pfUid", uid, "pfToken", token);
	}

	public void logout() {
		if (uid == null) {
			answer(401);
		} else {
			answer(400, "pfUid", uid, "pfToken", token);
			uid = token = null;
		}
	}

	public void bindPhone() {
		answer(307);
	}

	/** Only a test's own call sets orders paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void pay(NBPayInfo payInfo) {
		Log.i(TAG, "pay " + payInfo);
		answer(paid ? 300 : 301, "cpOrderId", payInfo.getCpOrderId());
	}

	public void submitServerAndRole(NBServerRoleSubmitTypes type, Map<String, String> info) {
		Log.i(TAG, "submitServerAndRole " + type + " " + new TreeMap<>(info));
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) { Log.i(TAG, "onActivityResult " + requestCode); }
	public void onPause() { Log.i(TAG, "onPause"); }
	public void onResume() { Log.i(TAG, "onResume"); }
	public void onDestory() { Log.i(TAG, "onDestory"); }
	public void onStart() { Log.i(TAG, "onStart"); }
	public void onRestart() { Log.i(TAG, "onRestart"); }
	public void onStop() { Log.i(TAG, "onStop"); }
	public void finish() { Log.i(TAG, "finish"); }
	public void onNewIntent(Intent intent) { Log.i(TAG, "onNewIntent " + intent); }
	public void onAttachedToWindow() { Log.i(TAG, "onAttachedToWindow"); }
	public void onConfigurationChanged(Configuration config) { Log.i(TAG, "onConfigurationChanged"); }

	private void answer(int code, String... keysAndValues) {
		Map<String, String> result = new HashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			result.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		listener.onResult(code, result);
	}
}
