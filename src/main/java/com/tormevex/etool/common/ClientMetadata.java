package com.tormevex.etool.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tormevex.etool.common.dta.SuperDataMan;

import java.util.UUID;

/**
 * Identifies this device to the backend.
 */
public class ClientMetadata {

	private static ClientMetadata instance;

	private final Context context;

	private ClientMetadata(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ClientMetadata getInstance(Context context) {
		if (instance == null) {
			instance = new ClientMetadata(context);
		}
		return instance;
	}

	/**
	 * The device id, or null when the platform refuses it.
	 */
	public String getImei() {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A random id made on first use and kept in the preferences.
	 */
	public String getAuid() {
		String auid = SuperDataMan.getPref("client_auid", "");
		if (auid.length() == 0) {
			auid = UUID.randomUUID().toString();
			SuperDataMan.savePref("client_auid", auid);
		}
		return auid;
	}
}
