package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.contacts.Kontacts;

/** ChangeUserForm.java
 *
 * a form containing username and password text fields and also a label for displaying
 * information. Derived from CredentialsForm. For entering username and password
 * when changing user.
 *
 */
public final class ChangeUserForm extends CredentialsForm implements CommandListener {

    /**
     * number of login attempts, shown in messages
     */
    private int attempts = 0;

    /**
     * commandAction depends on this order: commands[0] is Change and commands[1] is Back.
     */
    public ChangeUserForm(Kontacts kontacts) {
        super(
            "Changing user",
            false,
            new Command[] {
                new Command(
                    "Change",
                    Command.OK,
                    0),
                new Command(
                    "Back",
                    Command.EXIT,
                    0)},
            kontacts
        );
    } // ChangeUserForm

	public final void commandAction(Command command, Displayable displayable) {
		// BaseForm registers each form as its own listener, so displayable is this form.
		ChangeUserForm form = (ChangeUserForm)displayable;

		if (command == super.commands[1])
			kontacts.switchDisplayable(null, kontacts.getBackupForm());
		else if (command == super.commands[0])
			(new Thread(new ChangeUserTask(this, form))).start();
	}

	/**
	 * Pre-increment returns the new count, so the first submission gives 1 and shows no number.
	 */
	static int incrementAttempts(ChangeUserForm form) {
		return (++form.attempts);
	}
	
	static int getAttempts(ChangeUserForm form) {
		return form.attempts;
	}
	
	
}
