/*
 * Validates the login form's fields before moving to registration. Empty fields raise an alert
 * with the shared attempt count; otherwise the form's registerForm is displayed, so that field
 * must already be set.
 */
package unnamed;

final class RegisterTask implements Runnable {
	private final LoginForm form;
	private final LoginForm displayable;

	RegisterTask (LoginForm form, LoginForm displayable) {
		this.form = form;
		this.displayable = displayable;
	}
	public final void run() {
	if ((form.usernameField.getString().length() == 0) ||
			form.passwordField.getString().length() == 0)
		form.kontacts.showAlert(
				"Empty fields",
				"Please enter username and password "
					+ (LoginForm.incrementAttempts(form) > 1
							? "("+ LoginForm.getAttempts(form) + ")"
							: "") + "\n",
				displayable);
		else
			form.kontacts.switchDisplayable(null, form.registerForm);
	} // run

}
