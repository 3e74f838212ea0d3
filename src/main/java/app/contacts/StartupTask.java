/*
 * Chooses and shows the program's first screen. It reads the last update through Kontacts, and
 * null marks a first run: Info's last update becomes "-1". The form is the login form when not
 * logged in, and the backup form otherwise. On a first run, that form is kept as the return form
 * and the first-time form is shown with its notices; otherwise the form is shown at once. Any
 * exception's message is written to the empty status item instead.
 */
package app.contacts;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class StartupTask implements Runnable
{
    private final Kontacts kontacts;

    StartupTask(Kontacts kontacts)
    {
        this.kontacts = kontacts;
    }

    public final void run()
    {
        boolean firstTime;
        String lastUpdate;
        Form first;

        try
        {
            firstTime = false;
            // "-1" matches the value SendContacts sends when no update is known.
            if ((lastUpdate = Kontacts.getLastUpdate(kontacts)) == null)
            {
                Info.setLastUpdate("-1");
                firstTime = true;
            }
            else
            {
                Info.setLastUpdate(lastUpdate);
            }

            if (!Kontacts.isLoggedIn(kontacts))
            {
                first = Kontacts.getLoginForm(kontacts);
            }
            else
            {
                first = kontacts.getBackupForm();
            }

            if (firstTime)
            {
                // show the first-run notice before continuing to the chosen form
                Kontacts.setReturnForm(kontacts, first);
                // These items are appended on each call, so running this task twice on a first run
                // would repeat them on the same form.
                kontacts.getFormFirstTime().append(new StringItem("Don't forget, that this application will never delete contacts from the phone.", null));
                kontacts.getFormFirstTime().append("Application is run for the first time, so all contacts will be sent to the server.");
                kontacts.getFormFirstTime().append("If you already changed contact data in the server, data from the phone will overwrite your changes.");
                kontacts.getFormFirstTime().append("But, contacts present in the server, and not present in the phone will not be removed from the server, unless you will choose differently.");
                kontacts.switchDisplayable(null, kontacts.getFormFirstTime());
            }
            else
            {
                kontacts.switchDisplayable(null, first);
            }
        }
        catch (Exception ex)
        {
            // Errors are reported on screen rather than thrown, because run cannot throw checked
            // exceptions.
            kontacts.getEmptyStatusItem().setText("Error: " + ex.getMessage());
        }
    }
}
