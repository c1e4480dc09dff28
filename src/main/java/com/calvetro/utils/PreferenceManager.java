/*
 * One shared instance over the user-root Preferences node "com/calvetro/gpro", so values persist
 * for the OS user across runs and tests. Preferences rejects a null key or value.
 */
package com.calvetro.utils;

import java.util.prefs.Preferences;

public class PreferenceManager {

	private static final PreferenceManager INSTANCE = new PreferenceManager();

	private final Preferences preferences = Preferences.userRoot().node("com/calvetro/gpro");

	public static PreferenceManager getInstance() {
		return INSTANCE;
	}

	public String get(String key, String defaultValue) {
		return preferences.get(key, defaultValue);
	}

	public void put(String key, String value) {
		preferences.put(key, value);
	}

}
