/*
 * Modal dialog for editing FTP host, port, user and password, which are read from and written to
 * the shared preference store under ftp_ keys. Fields are filled from stored values when the
 * dialog area is built. Listeners on host, user and password re-run validate, which keeps OK
 * disabled until all three are non-empty. The test button passes the current field values to the
 * injected FTP manager without saving them; OK saves all four values and then closes.
 */
package com.calvetro.servercommons.dialogs.preferences;

import com.calvetro.commons.ftpservice.IFTPManager;
import com.calvetro.utils.PreferenceManager;

import jakarta.inject.Inject;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PreferencesFTPDialog extends TitleAreaDialog {

	private Label labelHost;
	private Label labelUser;
	private Label labelPassword;
	private Label labelPort;
	private Text textHost;
	private Text textUser;
	private Text textPassword;
	private Text textPort;
	private Button buttonTest;

	/**
	 * Set by injection; only the test button uses it.
	 */
	@Inject
	IFTPManager ftpManager;

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	@Inject
	public PreferencesFTPDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
		setTitle("FTP connection settings");
		setMessage("Set your FTP connection settings");
		// The OK button exists only after super.create() has built the button bar, so validation
		// that touches it cannot run any earlier.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		validate();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayout(new GridLayout());

		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		labelHost = new Label(composite, SWT.NONE);
		labelHost.setText("Host / IP:");
		GridData layoutData = new GridData();
		labelHost.setLayoutData(layoutData);

		textHost = new Text(composite, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textHost.setLayoutData(layoutData);

		labelPort = new Label(composite, SWT.NONE);
		labelPort.setText("Port:");
		layoutData = new GridData();
		labelPort.setLayoutData(layoutData);

		textPort = new Text(composite, SWT.BORDER | SWT.SINGLE);
		textPort.setText("21"); // Default FTP port
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textPort.setLayoutData(layoutData);

		labelUser = new Label(composite, SWT.NONE);
		labelUser.setText("User:");
		layoutData = new GridData();
		labelUser.setLayoutData(layoutData);

		textUser = new Text(composite, SWT.BORDER | SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textUser.setLayoutData(layoutData);

		labelPassword = new Label(composite, SWT.NONE);
		labelPassword.setText("Password:");
		layoutData = new GridData();
		labelPassword.setLayoutData(layoutData);

		textPassword = new Text(composite, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textPassword.setLayoutData(layoutData);

		buttonTest = new Button(composite, SWT.PUSH);
		buttonTest.setText("Test connection settings");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		buttonTest.setLayoutData(layoutData);

		// initForm runs before addListeners so that its setText calls fire no modify events.
		// Otherwise validate would run while the OK button, which is created after the dialog
		// area, does not exist yet.
		initForm();
		addListeners();
		
		return compositeParent;
	}

	private void initForm() {
		String preferenceHost = PreferenceManager.getInstance().get("ftp_host", "");
		String preferencePort = PreferenceManager.getInstance().get("ftp_port", "");
		String preferenceUser = PreferenceManager.getInstance().get("ftp_user", "");
		String preferencePassword = PreferenceManager.getInstance().get("ftp_password", "");
		
		// An empty stored value leaves its field as created, so a port that was never saved shows
		// 21.
		if (!preferenceHost.isEmpty()) {
			textHost.setText(preferenceHost);
		}
		if (!preferencePort.isEmpty()) {
			textPort.setText(preferencePort);
		} else {
			textPort.setText("21"); // Default
		}
		if (!preferenceUser.isEmpty()) {
			textUser.setText(preferenceUser);
		}
		if (!preferencePassword.isEmpty()) {
			textPassword.setText(preferencePassword);
		}
	}
	
	@Override
	protected void okPressed() {
		// Values are saved before super.okPressed closes the dialog and disposes the text widgets.
		savePreferences();
		super.okPressed();
	}
	
	private void savePreferences() {
		PreferenceManager.getInstance().put("ftp_host", textHost.getText());
		PreferenceManager.getInstance().put("ftp_port", textPort.getText());
		PreferenceManager.getInstance().put("ftp_user", textUser.getText());
		PreferenceManager.getInstance().put("ftp_password", textPassword.getText());
	}

	private void addListeners() {
		buttonTest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// The port is parsed only here. A value that is not a number, such as 21a,
					// raises NumberFormatException and shows the warning instead of trying to
					// connect.
					int port = Integer.parseInt(textPort.getText());
					// A false result is turned into an exception so that the general catch below
					// shows the same error dialog as a thrown failure.
					if (!ftpManager.testConnection("ftp", textUser.getText(), textPassword.getText(), textHost.getText(), port))
						throw new Exception("Connection failed");
					MessageDialog.openInformation(getShell(), "FTP connection settings", "Connected successfully to " + textHost.getText());
				} catch (NumberFormatException ne) {
					MessageDialog.openWarning(getShell(), "FTP settings", "Invalid port number");
				} catch (Exception ex) {
					MessageDialog.openError(getShell(), "FTP connection settings", "Can not connect to " + textHost.getText());
				}
			};
		});
		
		// Only host, user and password are watched, so edits to the port do not re-run validation.
		textHost.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		textUser.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
		
		textPassword.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});
	}
	
	/**
	 * Starts from a cleared error and a disabled OK button, then reports only the first empty
	 * field in the order host, user, password. OK is enabled only when none of them is empty. For
	 * example, a filled host with an empty user gives User name is required.
	 */
	private void validate() {
		setErrorMessage(null);
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		if (textHost.getText().isEmpty()) {
			setErrorMessage("Host name is required");
			return;
		}
		if (textUser.getText().isEmpty()) {
			setErrorMessage("User name is required");
			return;
		}
		if (textPassword.getText().isEmpty()) {
			setErrorMessage("Password is required");
			return;
		}
		getButton(IDialogConstants.OK_ID).setEnabled(true);
	}

}
