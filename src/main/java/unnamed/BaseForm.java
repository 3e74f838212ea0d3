package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import app.contacts.Kontacts;

/** BaseForm.java
 *
 * Provides abstract class which represents a base form. Provides Kontacts reference
 * for communication with the vz package.
 * 
 */
public abstract class BaseForm extends Form implements CommandListener {

    /**
     * reference to kontacts, used for interaction with the vz package
     */
    protected Kontacts kontacts;

    /**
     * reference to a RegisterForm, used for navigation purposes
     */
    public RegisterForm registerForm;

    /**
     * an array of commands
     */
    protected Command[] commands;

    public BaseForm(String title, boolean attemptCounting, Command[] commands,
	    Kontacts kontacts) {
	super(title, new Item[] {});
	this.kontacts = kontacts;
	this.commands = commands;
        this.setCommandListener(this);
	// init runs before subclass constructors and field initializers, so fields it sets must have
	// no initializer or they are reset afterwards.
	this.init();
    }

    public abstract void init();

    /**
     * Removes every command in the array; subclasses call init to add them back.
     */
    protected final void removeCommands() {
        for (int i = 0; i < commands.length; i++)
            this.removeCommand(commands[i]);
    } // removeCommands

    public abstract void commandAction(Command cmd, Displayable arg1);

}
