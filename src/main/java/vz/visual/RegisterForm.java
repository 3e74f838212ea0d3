/*
 * Asks for the password a second time and registers the account. Username and password come from
 * fields owned by another form and passed to the constructor, and exitForm is the screen Back
 * returns to. Register compares the repeat with the password on a new thread and, if they match,
 * calls midlet.register and shows the backup form on success.
 */
package vz.visual;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.contacts.Kontacts;

public class RegisterForm extends UserInfoForm implements CommandListener {

    private Form exitForm;
	private TextField loginField;
	private TextField passwdField;
	public TextField passwdRepeatField;
	/**
	 * Raised only by an empty or mismatched repeat, not by a failed registration; the second such
	 * alert gets "(2)".
	 */
	public int registerRetr = 0;
	
	public RegisterForm(Kontacts midlet, Form f, TextField loginF, TextField passwdF) {
		super("Registration", true, new Command[]{new Command("Register", Command.OK, 0), new Command("Back", Command.EXIT, 0)}, midlet);
		loginField = loginF;
		passwdField = passwdF;
		exitForm = f;
	}
	
	public void reset() {
		for (int i = 0; i < super.commands.length; i++) {
			super.addCommand(super.commands[i]);
		}
		this.deleteAll();
		// This first runs from the superclass constructor, before this class's fields are
		// assigned, so the repeat field is created lazily by its getter.
		this.append(getPasswdRepeatField());
	}

	public TextField getPasswdRepeatField() {
		if (passwdRepeatField == null) {
			passwdRepeatField = new TextField("Repeat password:", "", 45, TextField.PASSWORD);
		}
		return passwdRepeatField;
	}

	public void commandAction(Command c, Displayable d) {
		final RegisterForm f = (RegisterForm) d;

		// <Back>
		if (c == commands[1]) {
			super.midlet.switchDisplayable(null, exitForm);
		}
		// <Register>
		else if (c == commands[0]) {
			Thread myThread = new Thread(new Runnable() {
				public void run() {
					// Resetting first clears any earlier progress text and brings the commands
					// back; the repeat text survives because the same TextField is appended again.
					f.reset();
					if (passwdRepeatField.getString().compareTo("") == 0) {
						midlet.showAlert("Field empty",
								"Repeat password " + (++registerRetr > 1 ? "(" + registerRetr + ")" : "") + "\n", f);
					}
					else if (passwdRepeatField.getString().compareTo(passwdField.getString()) != 0) {
						midlet.showAlert("Repeat password",
								"Passwords do not match!" + (++registerRetr > 1 ? "(" + registerRetr + ")" : "") + "\n",
								f);
					}
					else { 
						f.removeCommands();
						f.append("Registering..\n");
						if (midlet.register(f, loginField.getString(), passwdField.getString())) {
							midlet.switchDisplayable(null, midlet.getBackupForm());
						} 
						else {
							registerForm.reset();
							Thread t = new Thread(new Runnable() {
								public void run() {
									midlet.showAlert("Registration error",
											"Error while registering, username may be taken!",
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
	}
}
