/*
 * Checks that injection gives a user manager its FTP manager, and that applicationStarted starts
 * the container only for the exact preference value "true". The container state is read from the
 * CONTAINER file.
 */
package com.calvetro.servercommons;

import static com.calvetro.servercommons.StandIns.CONTAINER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.calvetro.utils.PreferenceManager;

import java.nio.file.Files;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;

class ServerCommonsAddonTest {

	@Test
	void fillsTheFtpManagerAndStartsTheContainerOnlyWhenThePreferenceIsTrue() throws Exception {
		IEclipseContext context = StandIns.hostContext();
		GPROUserManager userManager = new GPROUserManager() {};
		ContextInjectionFactory.inject(userManager, context);
		assertNotNull(userManager.getFTPManager());

		ServerCommonsAddon addon = context.get(ServerCommonsAddon.class);
		// Deleting the file first keeps a container left running by another test from making the
		// loop pass.
		Files.deleteIfExists(CONTAINER);
		// Upper case, a leading space and "false" all leave the container stopped, so the value is
		// compared exactly.
		for (String notTrue : new String[] { "TRUE", " true", "false" }) {
			PreferenceManager.getInstance().put("USE_LOCAL_GPRO_PROP", notTrue);
			addon.applicationStarted(null, userManager, Display.getDefault());
			assertFalse(Files.exists(CONTAINER), notTrue);
		}
		PreferenceManager.getInstance().put("USE_LOCAL_GPRO_PROP", "true");
		addon.applicationStarted(null, userManager, Display.getDefault());
		assertEquals("running", Files.readString(CONTAINER).trim());
	}

}
