/*
 * Runs GPROUserManager against the in-process RemoteServer with account demo:secret. Before each
 * test the manager is injected from a fresh host context and USE_LOCAL_GPRO_PROP is reset to
 * "false", because stored preferences outlive a test.
 */
package com.calvetro.servercommons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvetro.commons.model.ServiceStatus;
import com.calvetro.servercommons.dialogs.preferences.ServicesStatusComposite;
import com.calvetro.utils.PreferenceManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GPROUserManagerTest {

	/**
	 * Exposes the protected ischRooted flag to the tests.
	 */
	class HostUserManager extends GPROUserManager {
		boolean isChRooted() {
			return ischRooted;
		}
	}

	HostUserManager userManager = new HostUserManager();

	@BeforeEach
	void inject() {
		ContextInjectionFactory.inject(userManager, StandIns.hostContext());
		PreferenceManager.getInstance().put("USE_LOCAL_GPRO_PROP", "false");
	}

	@Test
	void statusRowsGoToOkAgainstTheRemoteServer() throws Exception {
		Shell shell = new Shell();
		ServicesStatusComposite composite = new ServicesStatusComposite(shell, SWT.NONE);
		composite.start(userManager.getCheckStatus(StandIns.login("secret")));
		Table table = (Table) composite.getChildren()[0];
		// Rows change only as SWT events run, so this pumps the event loop until every row ends in
		// OK or Fail, for at most a minute.
		StandIns.spinUntil(() -> rows(table).stream().allMatch(row -> row.endsWith(" OK") || row.endsWith(" Fail")));
		assertEquals(List.of("Remote Server Check OK", "sftp Service OK", "Server API LOGIN OK", "DB Connections OK"), rows(table));
		shell.dispose();
	}

	@Test
	void loginStoresTheDatabaseSettingsAndTheChrootFlag() throws Exception {
		// Clearing DB_USER first means the check below passes only if this login stored it.
		PreferenceManager.getInstance().put("DB_USER", "");
		assertTrue(userManager.getCheckStatus(StandIns.login("secret")).get(1).runCheck());
		userManager.login(StandIns.login("secret"));
		// RemoteServer sends DB_USER as the user and DB_NAME as "gpro_" plus the user, giving
		// "demo" and "gpro_demo".
		assertEquals("demo", userManager.get("DB_USER", ""));
		assertEquals("gpro_demo", userManager.get("DB_NAME", ""));
		assertTrue(userManager.isChRooted());
	}

	@Test
	void aWrongPasswordFailsTheServerRowsAndTheLogin() throws Exception {
		List<String> statuses = new ArrayList<>();
		for (ServiceStatus service : userManager.getCheckStatus(StandIns.login("wrong"))) {
			service.updateStatus();
			statuses.add(service.getName() + " " + service.getStatus());
		}
		// Remote Server Check stays OK because it only connects; the rows that log in fail.
		assertEquals(List.of("Remote Server Check OK", "sftp Service Fail", "Server API LOGIN Fail", "DB Connections Fail"), statuses);
		// For a wrong password RemoteServer answers 403 to the database settings request.
		assertThrows(IOException.class, () -> userManager.login(StandIns.login("wrong")));
	}

	@Test
	void theDockerRowReplacesTheRemoteServerRowForALocalServer() throws Exception {
		PreferenceManager.getInstance().put("USE_LOCAL_GPRO_PROP", "true");
		assertEquals("Docker Service", userManager.getCheckStatus(StandIns.login("secret")).get(0).getName());
	}

	private static List<String> rows(Table table) {
		List<String> rows = new ArrayList<>();
		for (TableItem item : table.getItems())
			rows.add(item.getText(0) + " " + item.getText(1));
		return rows;
	}

}
