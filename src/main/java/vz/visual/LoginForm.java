/*
 * Drives the first sign-in screen. Log in and Register each check on a new thread that username
 * and password are non-empty. Log in then calls midlet.login and shows the backup form on success,
 * while Register hands over to registerForm to ask for the repeated password. Exit ends the
 * MIDlet.
 */
package vz.visual;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.contacts.Kontacts;

public class LoginForm extends UserInfoFullForm implements CommandListener {
	
	/**
	 * Shared by the empty-field alerts of both commands and by login attempts, and never reset;
	 * its second use appends "(2)" to the message.
	 */
	private int loginRetr = 0;

	public LoginForm(Kontacts midlet) {
		super("User data", false, 
				new Command[]{
				new Command("Register", Command.OK, 0), 
				new Command("Log in", Command.OK, 0), 
				new Command("Exit", Command.EXIT, 0)}, midlet);
	}
	
	public void commandAction(Command c, final Displayable d) {
		final LoginForm f = (LoginForm) d;

		// <Exit>
		if (c == commands[2]) {
			super.midlet.exitMIDlet();
		}
		// <Log in>
		if (c == commands[1]) {
			Thread myThread = new Thread(new Runnable() {
				public void run() {
					// Empty fields:
					if (loginField.getString().length() == 0 || passwdField.getString().length() == 0) {
						midlet.showAlert(
								"Empty fields", 
								"Please enter username and password " 
								+ (++loginRetr > 1 ? "(" + loginRetr + ")" : "") + "\n",
								f);
					}
					// Fields ok:
					else {
						// While login runs, the form holds only the progress line and offers no
						// commands, so neither command can be chosen again until reset.
						f.removeCommands();
						f.deleteAll();
						f.append("Logging in..." + (++loginRetr > 1 ? "(" + loginRetr + ")" : "") + "\n");
						if (midlet.login(f, loginField.getString(), passwdField.getString())) {
							midlet.switchDisplayable(null, midlet.getBackupForm());
						} else {
							// reset restores the commands, the hint and both fields, keeping their
							// typed text, because the same TextField objects are appended again.
							f.reset();
							Thread t = new Thread(new Runnable() {
								public void run() {
									midlet.showAlert("Login error",
											"Error while logging in, incorrect username and/or password!",
											f
									);
								}
							});
							t.start();
						}
					}
				}
			});
			myThread.start();
		}
    // <Register>
		else if (c == commands[0]) {
			Thread myThread = new Thread(new Runnable() {
				public void run() {
					// Empty fields:
					if (loginField.getString().length() == 0 || passwdField.getString().length() == 0) {
						midlet.showAlert(
								"Empty fields", 
								"Please enter username and password " 
								+ (++loginRetr > 1 ? "(" + loginRetr + ")" : "") + "\n",
								f);
					}
					// Fields ok:
					else {
						midlet.switchDisplayable(null, registerForm);
					}
				}
			});
			myThread.start();
		}
	}
}
