/*
 * Command handler that builds the FTP preferences dialog through context injection, letting the
 * dialog receive services from the given context, and then opens it. The empty run method does
 * nothing; run2 is the method marked to execute.
 */
package com.calvetro.servercommons.actions.preferences;

import com.calvetro.servercommons.dialogs.preferences.PreferencesFTPDialog;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.window.Window;

public class PreferencesSSHAction {

	private static final String ID = "com.calvetro.gydbpro.actions.preferences.PreferencesSSHAction";

	
	public PreferencesSSHAction() {
		
	}
	
	public void run(){}
	
	@Execute
	public void run2(IEclipseContext context){
		
		PreferencesFTPDialog dialog = ContextInjectionFactory.make(PreferencesFTPDialog.class,context);
		
		// A cancelled dialog returns at once; any other return code leads to an explicit close
		// call on the dialog.
		if (dialog.open()==Window.CANCEL) return;
			
		dialog.close();
			
		
	}
	
}
