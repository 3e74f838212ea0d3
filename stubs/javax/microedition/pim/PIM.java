/*
 * Stand-in for the phone's JSR-75 PIM implementation (javax.microedition.pim), which no registry
 * serves and MicroEmulator lacks. It holds only the members Kontacts calls. The phone's contact
 * list is a plain-text file, one contact a line, named by the system property kontacts.pim.file
 * (default contacts.txt); README describes the format.
 */
package javax.microedition.pim;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    /** Every open reads the contacts file anew; commit writes it back. */
    public ContactList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("Only the contact list is kept");
        }
        return new ContactList(System.getProperty("kontacts.pim.file", "contacts.txt"));
    }
}
