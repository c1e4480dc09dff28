/*
 * Eclipse application add-on that, after construction, puts a new FTPManager into the context
 * under IFTPManager, making it available to later injections from that context. Once the
 * application startup-complete event arrives, it runs the Docker startup check with the display
 * and the users service.
 */
package com.calvetro.servercommons;

import com.calvetro.commons.ftpservice.FTPManager;
import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.servercommons.dialogs.preferences.DockerHelper;
import com.calvetro.users.IUsersService;
import com.calvetro.users.UserManager;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.di.extensions.EventTopic;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.swt.widgets.Display;
import org.osgi.service.event.Event;

public class ServerCommonsAddon {

	public ServerCommonsAddon() {
	}

	@PostConstruct
	public void init(IEclipseContext context, Display display) {
		context.set(IFTPManager.class, new FTPManager());
	}

	@Inject
	@Optional
	public void applicationStarted(
		@EventTopic(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE) Event event, IUsersService usersService
		, Display display) {
		// The users service is cast to UserManager, so a service of any other type fails here with
		// a ClassCastException.
		DockerHelper.checkStart(display, (UserManager) usersService);
	}

}
