/*
 * Runs whole user journeys of the Kontacts MIDlet through Phone: the first-run notice, login and
 * registration, changing user, sync in both directions, and the create-or-remove choice after a
 * contact goes missing from the phone. Each test starts a phone whose contacts file holds the
 * given lines, usually logs in with a new account, and ends by pressing Exit. What the server
 * holds is checked by posting as a second phone of the same account. Results are read from the
 * screens' text and from the contacts file.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.PipeTokenizer;

/** One test a job of the MIDlet, driven through its screens as a user does. */
public class KontactsTest {

    /**
     * ANN fills phones of four kinds, email, two addresses, a formatted home address and a note
     * with a pipe and a bang. Her second address is tagged ADDR.ASST, yet the sync test expects it
     * on the server under the addr keys ending in w.
     */
    private static final String ANN = "UID=ann-1;NAME=Smith,Ann,,,;TEL.MOBILE=600 100 200;TEL.HOME=22 100 20 30;"
            + "TEL.WORK=22 555 01 02;TEL.FAX=22 555 01 03;EMAIL=ann@example.com;"
            + "ADDR=,,Long St 1,Warsaw,,00-001,Poland;ADDR.ASST=,,Office Rd 2,Krakow,,30-001,Poland;"
            + "FORMATTED_ADDR.HOME=Long St 1\\, Warsaw;NOTE=pipes | and bangs !";
    /**
     * BOB's TEL has no kind, and the sync test expects it on the server as teln.
     */
    private static final String BOB = "UID=bob-2;NAME=Brown,Bob,,,;TEL=22 555 99 99";

    /** Starts a new phone and passes the first-run notice to the "User data" form. */
    private static Phone startAtUserData(String... lines) throws Exception {
        Phone phone = Phone.start(lines);
        phone.waitFor("First time");
        phone.press("OK");
        phone.waitFor("User data");
        return phone;
    }

    /** Logs in from "User data" with a new account; the phone shows "Backup contacts". */
    private static String logIn(Phone phone) throws Exception {
        String user = Phone.newUser();
        // The account is registered over HTTP first, so that the Log in press is checked against
        // an existing user.
        assertEquals("REGISTERED", Phone.register(user, "secret"));
        phone.type("Username:", user);
        phone.type("Password:", "secret");
        phone.press("Log in");
        phone.dismiss("User data changed");
        phone.waitFor("Backup contacts");
        return user;
    }

    private static void exit(Phone phone) throws Exception {
        phone.press("Exit");
        phone.waitForEnd();
    }

    private static String sync(Phone phone, String lastScreen) throws Exception {
        phone.waitFor("Backup contacts");
        phone.press("Sync!");
        // "Results" is complete once it shows "Press Exit". The other screen waited for, the
        // create-or-remove question, is complete once it mentions the server's contacts.
        return phone.waitForText(lastScreen, lastScreen.equals("Results") ? "Press Exit" : "Server has contacts");
    }

    /** A sync of another phone of the account, sending these contact records; returns the answer. */
    private static String syncAnotherPhone(String user, String password, String last, String contacts)
            throws Exception {
        // The body follows the MIDlet's post format: a head of key|value pairs closed by an empty
        // token, then the contact records, then end. last is the stamp of the previous sync, and
        // "-1" is how serverContacts stands for a new phone.
        return Phone.post("post.php", "data=head|midlet|2.0|format|2.0|user|" + user + "|passwd|" + password
                + "|last|" + last + "||" + contacts + "end|");
    }

    /** What the server holds for the account: a sync of a new, empty phone lists it all as TOCREATE. */
    private static String serverContacts(String user, String password) throws Exception {
        return syncAnotherPhone(user, password, "-1", "");
    }

    @Test
    public void startShowsFirstTimeThenUserDataAndLaterTheBackupForm() throws Exception {
        Phone phone = Phone.start();
        // The first-run text must contain "never delete".
        assertTrue(phone.waitForText("First time", "run for the first time").contains("never delete"));
        phone.press("OK");
        phone.waitFor("User data");
        logIn(phone);
        exit(phone);
        // restart keeps the stored data, so this start skips the notice and the login and goes
        // straight to "Backup contacts".
        phone.restart();
        phone.waitFor("Backup contacts");
        exit(phone);
    }

    @Test
    public void logInChecksFieldsAndPasswordAndStoresTheLogin() throws Exception {
        String user = Phone.newUser();
        Phone.register(user, "secret");
        Phone phone = startAtUserData();
        // With both fields empty, Log in raises the "Empty fields" alert before any password is
        // checked.
        phone.press("Log in");
        assertTrue(phone.dismiss("Empty fields").startsWith("Please enter username and password"));
        phone.type("Username:", user);
        phone.type("Password:", "wrong");
        phone.press("Log in");
        assertTrue(phone.dismiss("Login error").contains("incorrect username and/or password"));
        // After the error the form is shown again and the user name is still in it, so only the
        // password is retyped.
        phone.waitFor("User data");
        phone.type("Password:", "secret");
        phone.press("Log in");
        phone.dismiss("User data changed");
        phone.waitFor("Backup contacts");
        RecordCache login = new RecordCache("login");
        assertEquals(user + "|secret", login.readRecord());
        login.close();
        exit(phone);
    }

    @Test
    public void registerChecksTheRepeatAndATakenName() throws Exception {
        String taken = Phone.newUser();
        Phone.register(taken, "other");
        Phone phone = startAtUserData();
        phone.type("Username:", taken);
        phone.type("Password:", "secret");
        // On "User data", Register opens the Registration form, which asks for the password a
        // second time.
        phone.press("Register");
        phone.waitFor("Registration");
        phone.type("Repeat password:", "secrte");
        phone.press("Register");
        assertTrue(phone.dismiss("Repeat password").startsWith("Passwords do not match!"));
        phone.type("Repeat password:", "secret");
        phone.press("Register");
        // A matching repeat with a taken name fails and returns to Registration.
        assertTrue(phone.dismiss("Registration error").contains("username may be taken"));
        phone.waitFor("Registration");
        phone.press("Back");
        phone.waitFor("User data");
        // Only the user name is retyped, so the password and the repeat filled in earlier are
        // still in their fields when this registration succeeds.
        phone.type("Username:", Phone.newUser());
        phone.press("Register");
        phone.waitFor("Registration");
        phone.press("Register");
        phone.dismiss("User data changed");
        phone.waitFor("Backup contacts");
        exit(phone);
    }

    @Test
    public void changeUserLogsInAnotherAccountWhoseContactsTheNextSyncBrings() throws Exception {
        String other = Phone.newUser();
        Phone.register(other, "secret2");
        // The other account already holds Carl, uploaded the way a new phone would upload him.
        syncAnotherPhone(other, "secret2", "-1", "contact|telc|0|namef|Carlson|nameg|Carl|uid|carl-9||");
        Phone phone = startAtUserData(BOB);
        logIn(phone);
        sync(phone, "Results");
        exit(phone);
        phone.restart();
        phone.waitFor("Backup contacts");
        // Back from "Changing user" returns to the backup form with nothing changed.
        phone.press("Change user");
        phone.waitFor("Changing user");
        phone.press("Back");
        phone.waitFor("Backup contacts");
        phone.press("Change user");
        phone.waitFor("Changing user");
        phone.type("Username:", other);
        phone.type("Password:", "secret2");
        phone.press("Change");
        phone.dismiss("User data changed");
        phone.waitFor("Backup contacts");
        // After a change of user, the "Change user" command is no longer on the backup form.
        assertFalse(phone.hasCommand("Change user"));
        // The next sync brings Carl from the other account into the phone, and BOB, still in the
        // phone, is uploaded to that account.
        assertTrue(sync(phone, "Results").contains("Created: 1 from 1"));
        assertTrue(phone.contactsFile().contains("NAME=Carlson,Carl,,,"));
        assertTrue(serverContacts(other, "secret2").contains("namef|Brown|nameg|Bob"));
        exit(phone);
    }

    @Test
    public void syncSendsThePhoneContactsAndWritesServerNewsIntoThePhone() throws Exception {
        Phone phone = startAtUserData(ANN, BOB);
        String user = logIn(phone);
        // Carl reaches the server from another phone before this phone's first sync, so he comes
        // down as the one contact created in the phone.
        assertTrue(syncAnotherPhone(user, "secret", "-1",
                "contact|telc|1|namef|Carlson|nameg|Carl|telm|700 800 900|uid|carl-9||").startsWith("SUCCESSFUL"));
        String results = sync(phone, "Results");
        // Both of the phone's contacts are created on the server.
        assertTrue(results, results.contains("Contacts in server:\nCreated: 2\nUpdated: 0"));
        assertTrue(results, results.contains("Contacts in phone:\nCreated: 1 from 1\nUpdated: 0 from 0"));
        String server = serverContacts(user, "secret");
        // Each string is a run of wire keys as the server lists them. In the note, the pipe is
        // escaped as !| and the bang as !!.
        for (String field : new String[] {"namef|Smith|nameg|Ann", "addrch|Poland|addrlh|Warsaw|addrph|00-001|addrsh|Long St 1",
                "addrcw|Poland|addrlw|Krakow|addrpw|30-001|addrsw|Office Rd 2", "email|ann@example.com",
                "faddrh|Long St 1, Warsaw", "note|pipes !| and bangs !!", "telm|600 100 200|telh|22 100 20 30|telw|22 555 01 02|telf|22 555 01 03",
                "namef|Brown|nameg|Bob|teln|22 555 99 99"}) {
            assertTrue(field, server.contains(field));
        }
        // Carl is the third line, after ANN and BOB, and his telm number is written as TEL.MOBILE.
        String carl = phone.contactsFile().split("\n")[2];
        assertTrue(carl, carl.startsWith("NAME=Carlson,Carl,,,;") && carl.contains(";TEL.MOBILE=700 800 900;"));
        exit(phone);
    }

    @Test
    public void syncTakesANewerServerCopyOfASharedContact() throws Exception {
        Phone phone = startAtUserData(ANN);
        String user = logIn(phone);
        sync(phone, "Results");
        exit(phone);
        PipeTokenizer answer = new PipeTokenizer(serverContacts(user, "secret"));
        answer.nextToken();
        // The second token of the answer is the server's sync stamp. The other phone sends it as
        // last, so its changed ANN is accepted as an update.
        String last = answer.nextToken();
        assertTrue(syncAnotherPhone(user, "secret", last,
                "contact|telc|1|namef|Smith|nameg|Ann|telm|600 100 200|email|ann@work.example|uid|ann-1||")
                .contains("UPDATED|1|"));
        phone.restart();
        String results = sync(phone, "Results");
        // This phone's next sync takes ANN back as one update and writes the new email into the
        // file.
        assertTrue(results, results.contains("Updated: 1 from 1"));
        assertTrue(phone.contactsFile(), phone.contactsFile().contains("EMAIL=ann@work.example"));
        exit(phone);
    }

    @Test
    public void syncRefusedByTheServerShowsTheErrorAndExit() throws Exception {
        Phone phone = startAtUserData(BOB);
        RecordCache login = new RecordCache("login");
        // A wrong login is written straight into the store, so the server refuses the next sync.
        login.replaceRecord("nobody|wrong");
        login.close();
        exit(phone);
        phone.restart();
        // On this restart the first-run notice shows again, but OK leads to "Backup contacts"
        // instead of "User data".
        phone.waitFor("First time");
        phone.press("OK");
        phone.waitFor("Backup contacts");
        phone.press("Sync!");
        // The server's refusal, LOGIN FAILED, is shown on the backup form.
        assertTrue(phone.waitForText("Backup contacts", "Press exit").contains("Sending contacts failed: LOGIN FAILED"));
        exit(phone);
    }

    /** Syncs ANN and BOB, takes BOB out of the contacts file and syncs again. */
    private static Phone phoneMissingBob(String[] user) throws Exception {
        Phone phone = startAtUserData(ANN, BOB);
        user[0] = logIn(phone);
        sync(phone, "Results");
        exit(phone);
        // Rewriting the file with ANN alone makes BOB a server contact that the phone no longer
        // has.
        java.nio.file.Files.write(phone.contacts.toPath(), java.util.Collections.singletonList(ANN));
        phone.restart();
        // The next sync stops at the create-or-remove question, which gives the count of missing
        // contacts in parentheses.
        assertTrue(sync(phone, "Create or remove contacts?").contains("(1)"));
        return phone;
    }

    @Test
    public void createWritesTheMissingContactsIntoThePhone() throws Exception {
        Phone phone = phoneMissingBob(new String[1]);
        phone.press("Create");
        // Create writes BOB back into the file. Back then shows the sync results, with him counted
        // as a contact created in the phone.
        assertTrue(phone.waitForText("Recovering contacts", "Press back").contains("Recovered deleted contacts: 1"));
        assertTrue(phone.contactsFile(), phone.contactsFile().contains("NAME=Brown,Bob,,,"));
        phone.press("Back");
        assertTrue(phone.waitForText("Results", "Press Exit").contains("Created: 1 from 1"));
        exit(phone);
    }

    @Test
    public void removeTakesTheMissingContactsOffTheServer() throws Exception {
        String[] user = new String[1];
        Phone phone = phoneMissingBob(user);
        phone.press("Remove");
        // Remove deletes BOB on the server, which afterwards lists only ANN to a new phone.
        assertTrue(phone.waitForText("Removing contacts from server", "Press back")
                .contains("Successfully removed contacts from server: 1"));
        String server = serverContacts(user[0], "secret");
        assertTrue(server, server.contains("TOCREATE|1|") && !server.contains("Bob"));
        phone.press("Back");
        phone.waitFor("Results");
        exit(phone);
    }

    @Test
    public void exitFromTheLoginScreenEndsTheMidlet() throws Exception {
        // Exit works before any login.
        Phone phone = startAtUserData();
        exit(phone);
    }
}
