/*
 * Base for the user-data forms: it starts as an empty Form, keeps the midlet and its command
 * array, listens to its own commands and builds its items through the subclass's reset.
 */
package vz.visual;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import app.contacts.Kontacts;

public abstract class UserInfoForm extends Form implements CommandListener {
	protected Kontacts midlet;
	public RegisterForm registerForm;
	protected Command[] commands;
	private boolean onlyPasswd;
	public UserInfoForm(String title, boolean onlyP, Command[] c, Kontacts midlet) {
		super(title, new Item[0]);
		this.midlet = midlet;
		this.onlyPasswd = onlyP;
		this.commands = c;
		this.setCommandListener(this);
		// This is called during construction, so subclass field initializers have not yet run when
		// reset executes.
		reset();
	}

	// Resets input fields etc.
	public abstract void reset();
	
	protected void removeCommands() {
		for (int i = 0; i < commands.length; i++) {
			this.removeCommand(commands[i]);
		}
	}

	public abstract void commandAction(Command c, Displayable d);
}
