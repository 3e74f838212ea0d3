/*
 * Shows the incorrect-credentials alert over the login form held by a LoginTask, run on its own
 * thread.
 */
package unnamed;

final class LoginErrorAlert implements Runnable {
	private final LoginTask loginTask;
	
	LoginErrorAlert(LoginTask loginTask) {
		this.loginTask = loginTask;
	}
	public final void run() {
		LoginTask.getForm(this.loginTask).kontacts.showAlert("Login error", "Error while logging in, incorrect username and/or password!", LoginTask.getDisplayable(this.loginTask));
	}
}
