/*
 * Declares a public class with no fields and no methods of its own.
 */
package com.calvetro.servercommons.dialogs.preferences;

public class GPROContainerControler {
}
