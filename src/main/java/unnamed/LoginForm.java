package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import app.contacts.Kontacts;

/** LoginForm.java
 *
 * a form containing username and password text fields and also a label for displaying
 * information. Derived from CredentialsForm.
 *
 */
public final class LoginForm extends CredentialsForm implements CommandListener {
    
    public LoginForm(Kontacts kontacts) {
	// commandAction depends on this order: 0 Register, 1 Log in, 2 Exit.
	super("User data", false, new Command[] {
		    new Command("Register", Command.OK, 0),
		    new Command("Log in", Command.OK, 0),
		    new Command("Exit", Command.EXIT, 0)}, kontacts);
    }

    /**
     * number of login attempts, shown in messages
     */
    private int attempts = 0;

    public final void commandAction(Command command, Displayable displayable) {
	// This form is its own listener, so displayable is this form too.
	LoginForm form = (LoginForm) displayable;

	if (command == super.commands[2])
	    kontacts.exitMIDlet();

	if (command == super.commands[1])
	    (new Thread(new LoginTask(this, form))).start();
	else
	    if (command == super.commands[0])
		(new Thread(new RegisterTask(this, form))).start();
    } // commandAction

    
    /**
     * Shared by the login and register tasks; pre-increment makes the first submission 1.
     */
    static int incrementAttempts(LoginForm form) {
	return ++form.attempts;
    }
    
    static int getAttempts(LoginForm form) {
	return form.attempts;
    }

}
