/*
 * Runs startup in main as a chain where each step gates the next: the single-instance check, the
 * platform flag, a bind through the connect dialog, then window setup.
 */
package com.synorix.interchange;

import com.synorix.interchange.gui.ConnectDialog;
import com.synorix.interchange.gui.WindowManager;
import com.synorix.interchange.gui.activation.BrandingUtilities;

import javax.swing.JOptionPane;

/**
 * Starts the program: one copy only, the connect dialog, then the contacts window.
 */
public class Interchange {

	public static void main(String[] args) {
		if (!SingleInstance.checkForExistingInstance()) {
			String applicationName = BrandingUtilities.getString("branding/strings/application.name", "Interchange");
			JOptionPane.showMessageDialog(null, applicationName + " is already running", applicationName,
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
		// Stored as the text "true" or "false"; the name test ignores case.
		Configuration.getInstance().setProperty("is_os_x",
				"" + System.getProperty("os.name").equalsIgnoreCase("mac os x"));

		ConnectDialog dialog = new ConnectDialog(null, true);
		dialog.show();
		// The modal dialog's show() blocks until the dialog closes, so bound() is read only after
		// the user has connected or given up.
		if (!dialog.bound()) {
			System.exit(0);
		}
		WindowManager.getInstance().reinitialise();
	}

}
