/*
 * Stand-in for JSR-75's javax.microedition.pim.ContactList; see PIM.java. The list is read from its
 * file when opened, and the whole list is written back at each commit. A line of the file is one
 * contact: entries FIELD[.ATTRIBUTE...]=value separated by ';', e.g.
 *   UID=ann-1;NAME=Smith,Ann,,,;TEL.MOBILE=+48 600 100 200;ADDR=,,Long St 1,Warsaw,,00-001,Poland
 * NAME and ADDR list their elements in index order separated by ','; BIRTHDAY and REVISION are
 * milliseconds since 1970, PHOTO and PUBLIC_KEY Base64. '\' escapes ';', ',', '\' and, as \n, a new
 * line. Empty lines and lines starting with # are skipped.
 */
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

public class ContactList {

    /** Field names, indexed by field code less Contact.ADDR. */
    private static final String[] FIELD_NAMES = {"ADDR", "BIRTHDAY", "CLASS", "EMAIL", "FORMATTED_ADDR",
        "FORMATTED_NAME", "NAME", "NICKNAME", "NOTE", "ORG", "PHOTO", "PHOTO_URL", "PUBLIC_KEY",
        "PUBLIC_KEY_STRING", "REVISION", "TEL", "TITLE", "UID", "URL"};

    /** Attribute names, indexed by the number of the attribute's bit. */
    private static final String[] ATTRIBUTE_NAMES = {"ASST", "AUTO", "FAX", "HOME", "MOBILE", "OTHER",
        "PAGER", "PREFERRED", "SMS", "WORK"};

    private final File file;

    private final Vector<Contact> contacts = new Vector<Contact>();

    ContactList(String fileName) throws PIMException {
        file = new File(fileName);
        if (!file.exists()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().length() > 0 && !line.startsWith("#")) {
                    contacts.add(parseContact(line));
                }
            }
        } catch (IOException e) {
            throw new PIMException("Cannot read " + file + ": " + e.getMessage());
        } catch (RuntimeException e) {
            throw new PIMException("Bad contact in " + file + ": " + e);
        }
    }

    public Enumeration items() {
        return new Vector<Contact>(contacts).elements();
    }

    /**
     * An empty body, so the list and its contacts stay usable after close, while in JSR-75 later
     * operations on a closed list throw PIMException.
     */
    public void close() {
    }

    public Contact createContact() {
        return new Contact(this);
    }

    public boolean isSupportedField(int field) {
        return field >= Contact.ADDR && field <= Contact.URL;
    }

    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return arrayElement >= 0 && arrayElement < stringArraySize(stringArrayField);
    }

    public boolean isSupportedAttribute(int field, int attribute) {
        return true;
    }

    /**
     * Gives 0 for a field that is not a string array, where JSR-75 throws
     * IllegalArgumentException; isSupportedArrayElement then returns false for any element of such
     * a field.
     */
    public int stringArraySize(int stringArrayField) {
        return stringArrayField == Contact.NAME ? 5 : stringArrayField == Contact.ADDR ? 7 : 0;
    }

    void commit(Contact contact) throws PIMException {
        if (!contacts.contains(contact)) {
            if (contact.countValues(Contact.UID) == 0) {
                contact.addString(Contact.UID, Contact.ATTR_NONE, UUID.randomUUID().toString());
            }
            contacts.add(contact);
        }
        List<String> lines = new ArrayList<String>();
        for (Contact each : contacts) {
            lines.add(formatContact(each));
        }
        try {
            Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new PIMException("Cannot write " + file + ": " + e.getMessage());
        }
    }

    private Contact parseContact(String line) {
        Contact contact = new Contact(this);
        for (String entry : split(line, ';')) {
            if (entry.trim().length() == 0) {
                continue;
            }
            int equals = entry.indexOf('=');
            String[] names = entry.substring(0, equals).trim().split("\\.");
            int field = Contact.ADDR + indexOf(FIELD_NAMES, names[0]);
            int attributes = 0;
            for (int i = 1; i < names.length; i++) {
                attributes |= 1 << indexOf(ATTRIBUTE_NAMES, names[i]);
            }
            String value = entry.substring(equals + 1);
            Object data;
            if (stringArraySize(field) > 0) {
                String[] elements = new String[stringArraySize(field)];
                List<String> given = split(value, ',');
                for (int i = 0; i < given.size(); i++) {
                    elements[i] = given.get(i).length() == 0 ? null : unescape(given.get(i));
                }
                data = elements;
            } else if (field == Contact.BIRTHDAY || field == Contact.REVISION) {
                data = Long.valueOf(value.trim());
            } else if (field == Contact.CLASS) {
                data = Integer.valueOf(value.trim());
            } else if (field == Contact.PHOTO || field == Contact.PUBLIC_KEY) {
                data = Base64.getDecoder().decode(value.trim());
            } else {
                data = unescape(value);
            }
            contact.add(field, attributes, data);
        }
        return contact;
    }

    private static String formatContact(Contact contact) {
        StringBuilder line = new StringBuilder();
        for (Map.Entry<Integer, List<Contact.Value>> field : contact.fields.entrySet()) {
            for (Contact.Value value : field.getValue()) {
                if (line.length() > 0) {
                    line.append(';');
                }
                line.append(FIELD_NAMES[field.getKey() - Contact.ADDR]);
                for (int bit = 0; bit < ATTRIBUTE_NAMES.length; bit++) {
                    if ((value.attributes & (1 << bit)) != 0) {
                        line.append('.').append(ATTRIBUTE_NAMES[bit]);
                    }
                }
                line.append('=');
                if (value.data instanceof String[]) {
                    String[] elements = (String[]) value.data;
                    for (int i = 0; i < elements.length; i++) {
                        line.append(i > 0 ? "," : "").append(elements[i] == null ? "" : escape(elements[i]));
                    }
                } else if (value.data instanceof byte[]) {
                    line.append(Base64.getEncoder().encodeToString((byte[]) value.data));
                } else {
                    line.append(escape(String.valueOf(value.data)));
                }
            }
        }
        return line.toString();
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        throw new IllegalArgumentException("unknown name " + name);
    }

    /** Splits at each separator that no '\' escapes; the parts keep their escapes. */
    private static List<String> split(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\\') {
                i++;
            } else if (text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    private static String unescape(String text) {
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                c = text.charAt(++i);
                plain.append(c == 'n' ? '\n' : c);
            } else {
                plain.append(c);
            }
        }
        return plain.toString();
    }
}
