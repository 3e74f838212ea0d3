/*
 * Shows the registration-failure alert over the RegisterSubmitTask's dialog, using the Kontacts
 * reference of its owning RegisterForm.
 */
package unnamed;

final class RegistrationErrorAlert implements Runnable {
	private final RegisterSubmitTask owner;
	
	RegistrationErrorAlert(RegisterSubmitTask owner) {
		this.owner = owner;
	}
	public final void run() {
		RegisterSubmitTask.getOwner(this.owner)
			.kontacts.showAlert("Registration error", "Error while registering, username may be taken!", RegisterSubmitTask.getDialog(this.owner));
	}

}
