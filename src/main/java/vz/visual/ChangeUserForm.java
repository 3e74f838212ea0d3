/*
 * Lets the user log in as another account from the backup form. Change checks the inherited
 * username and password fields and calls midlet.login on a new thread, so the listener returns at
 * once, while Back goes straight to the backup form.
 */
package vz.visual;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.contacts.Kontacts;

public class ChangeUserForm extends UserInfoFullForm implements CommandListener {
	
	/**
	 * Counts attempts, empty-field ones included, and is never reset: the first raises it to 1 and
	 * adds no suffix, the second raises it to 2 and appends "(2)".
	 */
	private int changeRetr = 0;

	public ChangeUserForm(Kontacts midlet) {
		super("Changing user", false, new Command[]{new Command("Change", Command.OK, 0), new Command("Back", Command.EXIT, 0)}, midlet);
	}
	
	public void commandAction(Command c, final Displayable d) {
		final ChangeUserForm f = (ChangeUserForm) d;

		// <Back>
		if (c == commands[1]) {
			super.midlet.switchDisplayable(null, super.midlet.getBackupForm());
		}
		// <Change>
		else if (c == commands[0]) {
			Thread myThread = new Thread(new Runnable() {
				public void run() {
					// Empty fields:
					if (loginField.getString().length() == 0 || passwdField.getString().length() == 0) {
						midlet.showAlert(
								"Empty fields", 
								"Please enter username and password " 
									+ (++changeRetr > 1 ? "(" + changeRetr + ")" : "") + "\n",
								f);
					}
					// Fields ok:
					else {
						f.removeCommands();
						f.deleteAll();
						f.append("Checking if this user exists..." + (++changeRetr > 1 ? "(" + changeRetr + ")" : "") + "\n");
						if (midlet.login(f, loginField.getString(), passwdField.getString())) {
							// After a successful switch, the change-user command is taken off the
							// backup form before that form is shown again.
							midlet.getBackupForm().removeCommand(midlet.getChangeUserCommand());
							midlet.switchDisplayable(null, midlet.getBackupForm());
						} 
						else {
							// reset brings back the commands and both fields, with their typed
							// text kept, before the alert is raised on its own thread.
							f.reset();
							Thread t = new Thread(new Runnable() {
								public void run() {
									midlet.showAlert("Login error",
										"Error while logging in, incorrect username and/or password!",
										f);
								}
							});
							t.start();
						}
					}
				}
			});
			myThread.start();
		}
	}
}
