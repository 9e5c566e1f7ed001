package com.tormevex.etool;

import com.google.gson.Gson;

public class EToolMan {

	private static EToolMan mananger;

	private final Gson gson = new Gson();

	private EToolMan() {
	}

	public static synchronized EToolMan getMananger() {
		if (mananger == null) {
			mananger = new EToolMan();
		}
		return mananger;
	}

	public Gson getGson() {
		return gson;
	}
}
