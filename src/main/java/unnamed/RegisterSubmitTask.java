/*
 * Checks the repeated password against the login form's password. When they match, it registers
 * that username and password through Kontacts off the UI thread. Success shows the backup form;
 * failure rebuilds the dialog and raises RegistrationErrorAlert on another thread.
 */
package unnamed;

final class RegisterSubmitTask implements Runnable {
	private final RegisterForm owner;
	private final RegisterForm dialog;
	
	RegisterSubmitTask(RegisterForm owner, RegisterForm dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	public final void run() {
		// Rebuilding first restores the commands and the repeat field before any alert, because
		// init clears the form.
		dialog.init();
		if ((owner.repeatPasswordField.getString().compareTo("") == 0))
			owner.kontacts.showAlert(
					"Field empty",
					"Repeat password " + ((++owner.attempts) > 1
							? "(" + owner.attempts + ")"
									: "") +
									"\n", dialog);
		else 
			if ((owner.repeatPasswordField.getString().compareTo
					(RegisterForm.getPasswordField(owner).getString())) != 0)
							owner.kontacts.showAlert("Repeat password",
						"Passwords do not match!" +
							((++owner.attempts) > 1 
								? "(" + owner.attempts + ")" 
								: "") + "\n", dialog);
			else {
				// With the commands removed, the Register command cannot start a second submission
				// while register runs.
				dialog.removeCommands();
				dialog.append("Registering..\n");
					if (owner.kontacts.register(dialog, 
							RegisterForm.getUsernameField(owner).getString(),  
							RegisterForm.getPasswordField(owner).getString()))
						owner.kontacts.switchDisplayable(null, 
								owner.kontacts.getBackupForm());
					else {
						dialog.init();
						(new Thread(new RegistrationErrorAlert(this))).start();
					}
			}
		} // run
	static RegisterForm getDialog(RegisterSubmitTask task) {
		return task.dialog;
	}
	static RegisterForm getOwner(RegisterSubmitTask task) {
		return task.owner;
	}
}
