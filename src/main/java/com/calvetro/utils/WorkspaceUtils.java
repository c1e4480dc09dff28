package com.calvetro.utils;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class WorkspaceUtils {

	/**
	 * The active shell of the default display, or null when none is active.
	 */
	public static Shell getShell() {
		return Display.getDefault().getActiveShell();
	}

}
