/*
 * Shows the incorrect-credentials alert over the form held by a ChangeUserTask after a failed user
 * change.
 */
package unnamed;

final class RetryLoginAlert implements Runnable {
	private final ChangeUserTask owner;

	RetryLoginAlert(ChangeUserTask owner) {
		this.owner = owner;
	}
	public final void run() {
		ChangeUserTask.getOwner(this.owner)
			.kontacts.showAlert("Login error", "Error while logging in, incorrect username and/or password!", ChangeUserTask.getForm(this.owner));
	}
}
