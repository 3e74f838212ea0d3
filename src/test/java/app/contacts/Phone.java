package app.contacts;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import backup.BackupServer;

/**
 * Drives Kontacts in headless MicroEmulator as its user does: it reads the screens, fills fields and
 * presses the commands each screen set. The backup server stand-in runs once for all tests on a free
 * loopback port, reached through https.proxyHost/https.proxyPort and trusted through its keystore;
 * each phone has its own contacts file.
 */
final class Phone {

    static final String BACKEND = "https://sync.example/kontacts/php/backend/";
    private static final long TIMEOUT = 20000;
    private static int users = 0;

    static {
        try {
            System.setProperty("javax.net.ssl.trustStore", BackupServer.KEYSTORE);
            System.setProperty("javax.net.ssl.trustStorePassword", BackupServer.KEYSTORE_PASSWORD);
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(BackupServer.start(0)));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    final File contacts;

    private Phone(File contacts) {
        this.contacts = contacts;
    }

    /** Starts Kontacts on a new phone, with no stored data, whose contacts file holds these lines. */
    static Phone start(String... lines) throws Exception {
        Phone phone = new Phone(File.createTempFile("contacts", ".txt"));
        Files.write(phone.contacts.toPath(), java.util.Arrays.asList(lines), StandardCharsets.UTF_8);
        System.setProperty("kontacts.pim.file", phone.contacts.getPath());
        Headless.main(new String[] {"--appclassloader", "system", "app.contacts.Kontacts"});
        phone.waitUntil("Kontacts started", () -> MIDletBridge.getCurrentMIDlet() instanceof Kontacts);
        return phone;
    }

    /** Starts Kontacts again on this phone, which keeps its stored data. */
    void restart() throws Exception {
        System.setProperty("kontacts.pim.file", contacts.getPath());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitUntil("Kontacts started", () -> MIDletBridge.getCurrentMIDlet() instanceof Kontacts);
    }

    /** A user name no test has taken. */
    static String newUser() {
        return "user" + (++users) + System.nanoTime() % 100000;
    }

    /** Registers an account on the backup server as another phone would. */
    static String register(String user, String password) throws Exception {
        return post("register.php", "user=" + user + "&passwd=" + password);
    }

    static String post(String page, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BACKEND + page).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream(); Scanner all = new Scanner(in, "UTF-8")) {
            return all.useDelimiter("\\A").hasNext() ? all.next() : "";
        }
    }

    Displayable current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        return midlet == null ? null : Display.getDisplay(midlet).getCurrent();
    }

    /** Waits until the screen with this title shows, and returns it. */
    Displayable waitFor(String title) throws Exception {
        waitUntil("screen " + title, () -> current() != null && title.equals(current().getTitle()));
        return current();
    }

    /** Waits until the screen with this title shows a text that holds part, and returns the text. */
    String waitForText(String title, String part) throws Exception {
        waitFor(title);
        waitUntil("\"" + part + "\" on " + title, () -> text().contains(part));
        return text();
    }

    /** The text of the current screen's items. */
    String text() {
        Displayable screen = current();
        StringBuilder text = new StringBuilder();
        if (screen instanceof Alert) {
            text.append(((Alert) screen).getString());
        } else if (screen instanceof Form) {
            Form form = (Form) screen;
            for (int i = 0; i < form.size(); i++) {
                if (form.get(i) instanceof StringItem) {
                    String label = form.get(i).getLabel();
                    text.append(label == null ? "" : label).append(((StringItem) form.get(i)).getText());
                }
            }
        }
        return text.toString();
    }

    boolean hasCommand(String label) throws Exception {
        return command(current(), label) != null;
    }

    /** Presses the command with this label on the current screen. */
    void press(String label) throws Exception {
        Displayable screen = current();
        Command command = command(screen, label);
        if (command == null) {
            throw new AssertionError("no command " + label + " on " + screen.getTitle());
        }
        listener(screen).commandAction(command, screen);
    }

    /** Waits for the alert with this title, returns its text and dismisses it as a user does. */
    String dismiss(String title) throws Exception {
        Displayable alert = waitFor(title);
        String text = text();
        listener(alert).commandAction(Alert.DISMISS_COMMAND, alert);
        waitUntil("alert " + title + " gone", () -> current() != alert);
        return text;
    }

    /** Fills a text field of the current screen. */
    void type(String label, String text) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (label.equals(form.get(i).getLabel())) {
                ((TextField) form.get(i)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** Waits until Kontacts has ended. */
    void waitForEnd() throws Exception {
        waitUntil("Kontacts ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof Kontacts));
    }

    String contactsFile() throws Exception {
        return new String(Files.readAllBytes(contacts.toPath()), StandardCharsets.UTF_8);
    }

    private static Command command(Displayable screen, String label) throws Exception {
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object command : (Vector<?>) commands.invoke(screen)) {
            if (((Command) command).getLabel().equals(label)) {
                return (Command) command;
            }
        }
        return null;
    }

    private static CommandListener listener(Displayable screen) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        listener.setAccessible(true);
        return (CommandListener) listener.invoke(screen);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                Displayable screen = current();
                throw new AssertionError("timed out waiting for " + what + "; showing "
                        + (screen == null ? "nothing" : screen.getTitle() + ": " + text()));
            }
            Thread.sleep(50);
        }
    }
}
