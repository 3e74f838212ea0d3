/*
 * Runs a login attempt from LoginForm off the UI thread. Empty fields are reported by alert;
 * otherwise, after a successful login, the backup form is shown.
 */
package unnamed;

final class LoginTask implements Runnable {
	private final LoginForm form;
	private final LoginForm displayable;

	LoginTask(LoginForm form, LoginForm displayable) {
		this.form = form;
		this.displayable = displayable;
	}
	public final void run() {
		if ((form.usernameField.getString().length() == 0) ||
		(form.passwordField.getString().length() == 0))
			form.kontacts.showAlert("Empty fields", "Please enter username and password " + ( LoginForm.incrementAttempts(form) > 1
			? "(" + LoginForm.getAttempts(form) + ")"
			: "") + "\n", displayable);
		else {
			displayable.removeCommands();
			displayable.deleteAll();

			// The counter is bumped once per submission, so the suffix starts at the second try,
			// e.g. "Logging in...(2)".
			displayable.append(("Logging in...".concat(LoginForm.incrementAttempts(form) > 1
							? "(" + LoginForm.getAttempts(form) + ")"
							: "")).concat("\n"));

			if (form.kontacts.login(displayable, form.usernameField.getString(), form.passwordField.getString()))
				form.kontacts.switchDisplayable(null, form.kontacts.getBackupForm());
			else {
				// init re-adds the commands removed above and reuses the existing text fields, so
				// the typed credentials survive a failed login.
				displayable.init();
				(new Thread(new LoginErrorAlert(this))).start();
			}
		}
	} // run
	
	static LoginForm getDisplayable(LoginTask task) {
		return task.displayable;
	}
	static LoginForm getForm(LoginTask task) {
		return task.form;
	}
}
