package com.calvetro.servercommons;

import com.calvetro.commons.model.HostInfo;
import com.calvetro.commons.model.UserLoginInfo;
import com.calvetro.servercommons.actions.preferences.PreferencesSSHAction;
import com.calvetro.servercommons.dialogs.preferences.ServicesStatusComposite;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.PreferenceManager;

import java.io.IOException;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A short example that does the host application's part and no more: it makes the addon in an
 * e4 context, starts it, and shows the services of a login with the "Log in" and "Preferences..."
 * buttons.
 * Usage: HostExample [--use-local-gpro=VALUE] USER PASSWORD HOST SCHEME SSH_PORT FTP_PORT HTTP_PORT
 */
public class HostExample {

	private static final String USE_LOCAL_OPTION = "--use-local-gpro=";

	public static void main(String[] args) {
		int first = 0;
		if (args[0].startsWith(USE_LOCAL_OPTION)) {
			// As the host's own preference page stores it.
			PreferenceManager.getInstance().put("USE_LOCAL_GPRO_PROP", args[first++].substring(USE_LOCAL_OPTION.length()));
		}
		UserLoginInfo login = new UserLoginInfo(args[first], args[first + 1], new HostInfo(args[first + 2], args[first + 3],
				Integer.parseInt(args[first + 4]), Integer.parseInt(args[first + 5]), Integer.parseInt(args[first + 6])));

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("GPRO services");
		shell.setLayout(new GridLayout(2, true));
		GPROUserManager userManager = new GPROUserManager() {};
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Display.class, display);
		context.set(Shell.class, shell);
		context.set(IUsersService.class, userManager);
		ServerCommonsAddon addon = ContextInjectionFactory.make(ServerCommonsAddon.class, context);
		ContextInjectionFactory.inject(userManager, context);
		// The host's APP_STARTUP_COMPLETE event calls this; outside OSGi no event comes.
		addon.applicationStarted(null, userManager, display);

		ServicesStatusComposite status = new ServicesStatusComposite(shell, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		Button logIn = new Button(shell, SWT.PUSH);
		logIn.setText("Log in");
		logIn.addListener(SWT.Selection, event -> {
			try {
				userManager.login(login);
				for (String key : new String[] { "DB_HOST", "DB_PORT", "DB_NAME", "DB_USER" })
					System.out.println(key + "=" + userManager.get(key, ""));
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		});
		Button preferences = new Button(shell, SWT.PUSH);
		preferences.setText("Preferences...");
		preferences.addListener(SWT.Selection, event -> ContextInjectionFactory.invoke(new PreferencesSSHAction(), Execute.class, context));

		shell.setSize(440, 240);
		shell.open();
		status.start(userManager.getCheckStatus(login));
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}
		display.dispose();
	}

}
