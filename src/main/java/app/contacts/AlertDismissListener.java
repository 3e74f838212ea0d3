package app.contacts;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Sets the owner's flag when an alert is dismissed.
 * @see javax.microedition.lcdui.CommandListener
 */
final class AlertDismissListener implements CommandListener {

    private final Flag owner;

    /**
     * Creates a dismiss listener for the given flag.
     * @param owner the flag to set on dismissal.
     */
    AlertDismissListener(Kontacts unused, Flag owner) {
        this.owner = owner;
    }

    /**
     * Handles an action command.
     * @param c the command.
     * @param d the displayable which initiated the command.
     */
    public final void commandAction(Command c, Displayable d) {
        // Identity comparison works because DISMISS_COMMAND is one shared constant. Any other
        // command leaves the flag as it is.
        if (c == Alert.DISMISS_COMMAND)
             owner.flag = true;
    }
}
