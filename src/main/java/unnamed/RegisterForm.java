package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import app.contacts.Kontacts;

/** RegisterForm.java
 *
 * a form containing a 'repeat password' text field
 *
 */
public final class RegisterForm extends BaseForm implements CommandListener {

    /**
     * a reference to the previous form, shown again when leaving
     * the RegisterForm
     */
    private Form previousForm;

    /**
     * text field for entering password for the second time
     */
    public TextField repeatPasswordField;

    /**
     * reference to passwordField of the upper form
     */
    private TextField passwordField;

    /**
     * reference to usernameField of the upper form
     */
    private TextField usernameField;

    /**
     * number of submissions, shown in alerts
     */
    public int attempts = 0;

    public RegisterForm(Kontacts kontacts, Form previousForm,
	    TextField usernameField, TextField passwordField) {
	super("Registration", true, new Command[] {
		    new Command("Register", Command.OK, 0),
		    new Command("Back", Command.EXIT, 0)}, kontacts);
	// These are assigned after BaseForm has already called init, so init must not use them.
	this.passwordField = passwordField;
	this.usernameField = usernameField;
	this.previousForm = previousForm;
    } // RegisterForm

    public final void init() {
	// Re-adds commands removed while a submission ran; adding a command already present is a
	// no-op.
	for (int i = 0; i < super.commands.length; i++)
	    super.addCommand(super.commands[i]);
	this.deleteAll();
	// The field has no initializer, so the instance created here during super() survives; later
	// inits reuse it and its text.
	if (repeatPasswordField == null)
	    repeatPasswordField = new TextField("Repeat password:", "", 45, TextField.PASSWORD);
	this.append(repeatPasswordField);
    } // init

    public final void commandAction(Command cmd, Displayable dlb) {
        RegisterForm form = (RegisterForm) dlb;
        // Back returns to previousForm and leaves the repeat field's text as it is.
        if (cmd == super.commands[1])
            kontacts.switchDisplayable(null, previousForm);
        else
            if (cmd == super.commands[0])
                // attempt to register
                (new Thread(new RegisterSubmitTask(this, form))).start();
    } // commandAction


    static TextField getUsernameField(RegisterForm form) {
	return form.usernameField;

	}
    
    static TextField getPasswordField(RegisterForm form) {
	return form.passwordField;
	}

}
