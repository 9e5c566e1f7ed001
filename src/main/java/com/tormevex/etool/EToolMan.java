/*
 * Process-wide singleton holding one Gson instance that the data managers reuse for their JSON
 * work.
 */
package com.tormevex.etool;

import com.google.gson.Gson;

public class EToolMan {

	private static EToolMan manager;

	private final Gson gson = new Gson();

	private EToolMan() {
	}

	public static synchronized EToolMan getManager() {
		if (manager == null) {
			manager = new EToolMan();
		}
		return manager;
	}

	public Gson getGson() {
		return gson;
	}
}
