package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import app.contacts.Kontacts;

/** CredentialsForm
 *
 * derives from BaseForm. Provides username and password text fields.
 * Serves as a base class for login and change user forms.
 *
 */
public abstract class CredentialsForm extends BaseForm implements CommandListener {
	/**
	 * text field for entering username
	 */
	public TextField usernameField;

	/**
	 * text field for entering password
	 */
	public TextField passwordField;

	public CredentialsForm(String title, boolean attemptCounting, Command[] commands,
		Kontacts kontacts) {
		super(title, false, commands, kontacts);
	} // CredentialsForm

	/**
	 * initializes forms's controls
	 */
	public final void init() {
		// Re-adds commands that removeCommands took away; adding a command already present has no
		// effect in MIDP.
		for (int i = 0; i < super.commands.length; i++)
			super.addCommand(super.commands[i]);
		// Fields are reused, so typed text survives re-init; deleteAll first detaches them because
		// an Item may belong to one Form only.
		this.deleteAll();
		this.append("Only latin letters (a-z) and numbers are allowed in username and password.");
		if (usernameField == null)
			usernameField = new TextField("Username:", "", 45, TextField.ANY);
		this.append(usernameField);
		if (passwordField == null)
			passwordField = new TextField("Password:", "", 45, TextField.PASSWORD);
		this.append(passwordField);
	} // init
}
