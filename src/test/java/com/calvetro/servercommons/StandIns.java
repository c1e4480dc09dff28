package com.calvetro.servercommons;

import com.calvetro.commons.model.HostInfo;
import com.calvetro.commons.model.UserLoginInfo;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import server.RemoteServer;

/**
 * What the tests share: the remote stand-in started once in-process, the host's context with the
 * addon made in it, and a way to handle the dialogs that a call opens.
 */
public class StandIns {

	public static final Path CONTAINER = Path.of(System.getenv("DOCKER_STUB_DIR"), "gpro_server");

	private static RemoteServer remote;

	/** Its HTTP is on port 80, where the Remote Server Check connects. */
	public static synchronized RemoteServer remote() throws Exception {
		if (remote == null) remote = new RemoteServer(80, 0, 0, List.of("demo:secret"));
		return remote;
	}

	public static UserLoginInfo login(String password) throws Exception {
		return new UserLoginInfo("demo", password, new HostInfo("localhost", "sftp", remote().sftp.getPort(), remote().ftpPort, 80));
	}

	/** The host's context holding the display and a shell, with the addon made in it. */
	public static IEclipseContext hostContext() {
		IEclipseContext context = EclipseContextFactory.create();
		context.set(Display.class, Display.getDefault());
		context.set(Shell.class, new Shell(Display.getDefault()));
		context.set(ServerCommonsAddon.class, ContextInjectionFactory.make(ServerCommonsAddon.class, context));
		return context;
	}

	/** Runs action, handing each dialog that it opens to handler once. */
	public static void onEachDialog(Runnable action, Consumer<Shell> handler) {
		Display display = Display.getDefault();
		Set<Shell> seen = new HashSet<>(List.of(display.getShells()));
		Runnable poll = new Runnable() {
			public void run() {
				for (Shell shell : display.getShells())
					if (shell.isVisible() && seen.add(shell)) handler.accept(shell);
				display.timerExec(100, this);
			}
		};
		display.timerExec(100, poll);
		try {
			action.run();
		} finally {
			display.timerExec(-1, poll);
		}
	}

	/** Runs action and returns the label and link texts of each dialog that it opens, closed. */
	public static List<String> dialogTexts(Runnable action) {
		List<String> texts = new ArrayList<>();
		onEachDialog(action, shell -> {
			for (Control control : controls(shell, Control.class)) {
				if (control instanceof Label && !((Label) control).getText().isEmpty()) texts.add(((Label) control).getText());
				if (control instanceof Link) texts.add(((Link) control).getText());
			}
			shell.close();
		});
		return texts;
	}

	public static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Composite) found.addAll(controls((Composite) child, type));
		}
		return found;
	}

	public static void spinUntil(BooleanSupplier done) {
		Display display = Display.getDefault();
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				display.timerExec(50, () -> {});
				display.sleep();
			}
		}
	}

}
