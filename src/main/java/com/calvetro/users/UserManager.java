/*
 * Holds the active login and a chroot flag for subclasses, which supply the status checks and the
 * steps after a login. fetchDatabaseSettings fills the shared PreferenceManager store, which get
 * reads back.
 */
package com.calvetro.users;

import com.calvetro.commons.model.ServiceStatus;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.utils.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public abstract class UserManager implements IUsersService {

	protected UserLoginInfo activeLogin;
	protected boolean ischRooted;

	public String get(String key, String defaultValue) {
		return PreferenceManager.getInstance().get(key, defaultValue);
	}

	public abstract List<ServiceStatus> getCheckStatus(UserLoginInfo userLogin);

	protected abstract void postLoginHandle() throws IOException;

	protected abstract void chechIfRooted();

	/**
	 * Storing activeLogin first lets both abstract steps read it. If postLoginHandle throws, the
	 * root check is skipped, yet activeLogin still holds the new login.
	 */
	public void login(UserLoginInfo userLogin) throws IOException {
		activeLogin = userLogin;
		postLoginHandle();
		chechIfRooted();
	}

	/**
	 * Reads the KEY=VALUE lines of the server's database settings and stores each one where get
	 * reads it. A refused request (an HTTP error) throws.
	 */
	public static void fetchDatabaseSettings(UserManager userManager, String site, String user, String passwordMd5) throws IOException {
		if (!site.startsWith("http://") && !site.startsWith("https://")) site = "http://" + site;
		URL url = new URL(site + "/gpro/db_settings.php?user=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password=" + passwordMd5);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				int separator = line.indexOf('=');
				// Splits at the first "=", so "DB_HOST=localhost" stores localhost under DB_HOST
				// and "A=b=c" stores "b=c" under A. Lines with no "=" or with an empty key are
				// skipped.
				if (separator > 0)
					PreferenceManager.getInstance().put(line.substring(0, separator), line.substring(separator + 1));
			}
		}
	}

}
