/*
 * Runs a change-user attempt off the UI thread. Empty fields raise an alert; otherwise the form is
 * cleared to a progress message while login runs. Success removes the change-user command from the
 * backup form and shows that form. Failure rebuilds the form and raises RetryLoginAlert on another
 * thread.
 */
package unnamed;

final class ChangeUserTask implements Runnable {

	private final ChangeUserForm owner;
	private final ChangeUserForm form;
	
	ChangeUserTask(ChangeUserForm owner, ChangeUserForm form) {
		this.owner = owner;
		this.form = form;
	}
	public final void run() {
		// Both branches bump the same attempt counter, and the suffix appears only from the second
		// try, so a third submission shows "(3)".
		if ((owner.usernameField.getString().length() == 0) || 
				(owner.passwordField.getString().length() == 0))
			owner.kontacts.showAlert("Empty fields", 
					"Please enter username and password " + 
					(ChangeUserForm.incrementAttempts(owner) > 1 
							? "(" + ChangeUserForm.getAttempts(owner) + ")" 
							: "") + "\n", form);
		else {
			form.removeCommands();
			form.deleteAll();
			form.append("Checking if this user exists...".concat(
					ChangeUserForm.incrementAttempts(owner) > 1 
						? "(" + ChangeUserForm.getAttempts(owner) + ")" 
						: "").concat("\n"));
			if (owner.kontacts.login(form, owner.usernameField.getString(), 
					owner.passwordField.getString())) {
				owner.kontacts.getBackupForm().removeCommand(
						owner.kontacts.getChangeUserCommand());
				owner.kontacts.switchDisplayable(null, 
						owner.kontacts.getBackupForm());
			} else {
				form.init();
				(new Thread(new RetryLoginAlert(this)))
					.start();
	    	}
		}
	}
	static ChangeUserForm getForm(ChangeUserTask task) {
		return task.form;
	}
	static ChangeUserForm getOwner(ChangeUserTask task) {
		return task.owner;
	}
	
}
