/*
 * Fills the form with a usage hint, a username field and a masked password field, each holding up
 * to 45 characters, and puts back every command from the array; calling reset again rebuilds the
 * same layout with the same field objects.
 */
package vz.visual;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.TextField;

import app.contacts.Kontacts;

public abstract class UserInfoFullForm extends UserInfoForm implements
		CommandListener {

	public TextField loginField;
	public TextField passwdField;

	public UserInfoFullForm(String title, boolean onlyP, Command[] comm, Kontacts midlet) {
		super(title, onlyP, comm, midlet);
	}

	public void reset() {
		for (int i = 0; i < super.commands.length; i++) {
			super.addCommand(super.commands[i]);
		}
		deleteAll();
		append("Only latin letters (a-z) and numbers are allowed in username and password.");
		append(getLoginField());
		append(getPasswdField());
	}

	public TextField getLoginField() {
		// The field is created on first use because reset runs from the superclass constructor,
		// before any assignment in this class.
		if (loginField == null) {
			loginField = new TextField("Username:", "", 45, TextField.ANY);
		}
		return loginField;
	}

	public TextField getPasswdField() {
		if (passwdField == null) {
			passwdField = new TextField("Password:", "", 45, TextField.PASSWORD);
		}
		return passwdField;
	}

	
}
