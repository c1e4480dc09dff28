/*
 * JFace dialog that shows the server's update message as SWT link text. When OK is pressed, it
 * opens the download page in the system browser and then closes. Link selections are only printed
 * to the console. The message may carry <a> tags, which Link renders as clickable parts.
 */
package com.calvetro.servercommons;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

public class UpdateMessageDialog extends Dialog {
	/**
	 * Set once in the constructor and used as the link text when the dialog area is built.
	 */
	private String message;
	
	protected UpdateMessageDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass area is a composite with a grid layout, which is why the link is given
		// GridData.
		Composite composite = (Composite) super.createDialogArea(parent);	
		
		Link link = new Link(composite, SWT.WRAP);
		link.setText(message);		
		link.setLayoutData(new GridData(SWT.BEGINNING,SWT.CENTER,false, false));
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				System.out.println("enlace: "+e.text);
			}			
		});
		
		return composite;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Software updates");
	}
	
	@Override
	protected void okPressed() {
		// When the desktop API is unsupported, nothing is opened. A browse failure shows a
		// warning. In every case super.okPressed still runs, so the dialog closes.
		if (Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().browse(new URI("https://software-vendor.example/gpro/download"));
			} catch (IOException e) {
				MessageDialog.openWarning(getShell(), "Software updates", "Cannot connect update site");
				e.printStackTrace();
			} catch (URISyntaxException e) {
				MessageDialog.openWarning(getShell(), "Software updates", "Cannot connect update site");
				e.printStackTrace();
			}
		}
		super.okPressed();
	}	
		
}
