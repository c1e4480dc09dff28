/*
 * Drives the FTP preferences dialog against the RemoteServer FTP port. Opened through the action,
 * its OK stores four preference keys. Made directly, its fields are validated in order, and the
 * test button reports the result in a dialog. JUnit creates a new instance per test, so each test
 * gets a fresh host context.
 */
package com.calvetro.servercommons.actions.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calvetro.servercommons.StandIns;
import com.calvetro.servercommons.dialogs.preferences.PreferencesFTPDialog;
import com.calvetro.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class PreferencesSSHActionTest {

	IEclipseContext context = StandIns.hostContext();

	@Test
	void okStoresTheFourValues() throws Exception {
		String port = String.valueOf(StandIns.remote().ftpPort);
		// The handler receives the action's dialog once it is visible, fills it and presses OK.
		StandIns.onEachDialog(() -> ContextInjectionFactory.invoke(new PreferencesSSHAction(), Execute.class, context), shell -> {
			fill(shell, "localhost", port, "demo", "secret");
			press(button(shell, IDialogConstants.OK_LABEL));
		});
		List<String> stored = new ArrayList<>();
		for (String key : new String[] { "ftp_host", "ftp_port", "ftp_user", "ftp_password" })
			stored.add(PreferenceManager.getInstance().get(key, ""));
		assertEquals(List.of("localhost", port, "demo", "secret"), stored);
	}

	@Test
	void theDialogAsksForHostUserAndPasswordInThatOrder() {
		PreferencesFTPDialog dialog = open();
		// Each row is host, user, password and the expected error, with the port fixed at "21".
		// Filling one more field per row shows that the errors come in that order and that OK is
		// enabled only once none remains.
		String[][] steps = { { "", "", "", "Host name is required" }, { "localhost", "", "", "User name is required" },
				{ "localhost", "demo", "", "Password is required" }, { "localhost", "demo", "secret", null } };
		for (String[] step : steps) {
			fill(dialog.getShell(), step[0], "21", step[1], step[2]);
			assertEquals(step[3], dialog.getErrorMessage());
			assertEquals(step[3] == null, button(dialog.getShell(), IDialogConstants.OK_LABEL).isEnabled());
		}
		dialog.close();
	}

	@Test
	void theTestButtonAsksTheFtpServer() throws Exception {
		String port = String.valueOf(StandIns.remote().ftpPort);
		PreferencesFTPDialog dialog = open();
		Button test = button(dialog.getShell(), "Test connection settings");
		fill(dialog.getShell(), "localhost", port, "demo", "secret");
		assertEquals(List.of("Connected successfully to localhost"), StandIns.dialogTexts(() -> press(test)));
		fill(dialog.getShell(), "localhost", port, "demo", "wrong");
		assertEquals(List.of("Can not connect to localhost"), StandIns.dialogTexts(() -> press(test)));
		fill(dialog.getShell(), "localhost", "ftp", "demo", "secret");
		assertEquals(List.of("Invalid port number"), StandIns.dialogTexts(() -> press(test)));
		dialog.close();
	}

	private PreferencesFTPDialog open() {
		PreferencesFTPDialog dialog = ContextInjectionFactory.make(PreferencesFTPDialog.class, context);
		// Without blocking, open returns at once instead of running its own event loop, so the
		// test can fill and check the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** Fills the host, port, user and password fields. */
	private static void fill(Shell shell, String... values) {
		List<Text> fields = new ArrayList<>();
		for (Text text : StandIns.controls(shell, Text.class))
			if ((text.getStyle() & SWT.BORDER) != 0) fields.add(text);
		for (int i = 0; i < values.length; i++)
			fields.get(i).setText(values[i]);
	}

	private static Button button(Composite parent, String label) {
		// get throws NoSuchElementException when no button has that label.
		return StandIns.controls(parent, Button.class).stream().filter(button -> button.getText().equals(label)).findFirst().get();
	}

	private static void press(Button button) {
		// Fires the Selection listeners directly; SWT builds the event when null is passed.
		button.notifyListeners(SWT.Selection, null);
	}

}
