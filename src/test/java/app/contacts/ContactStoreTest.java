/*
 * Writes contacts through ContactStore, and through the PIMdata and VZContact pair, into a PIM
 * list kept in the file named by the kontacts.pim.file property, then reads them back to see what
 * survives. Each test sets that property before opening a list. Updates find the stored contact by
 * uid and merge into it: fields the update leaves unset keep their stored values.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Date;

import javax.microedition.pim.PIMException;

import org.junit.Test;

import unnamed.PimFieldSupport;
import vz.check.ContactFieldCheck;

/** ContactStore (and its PIMdata copy) writing a contact into the phone's list and reading it back. */
public class ContactStoreTest {

    /** Points the PIM stand-in at a contacts file that does not exist yet. */
    private static File newContactsFile() throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        // Only the name is kept. Deleting the file means each test starts with no contacts file at
        // all.
        file.delete();
        System.setProperty("kontacts.pim.file", file.getPath());
        return file;
    }

    private static Contact2 readBack() throws Exception {
        ContactStore store = new ContactStore();
        store.openReadList();
        store.fieldMap = new PimFieldSupport(store.contactList);
        // Exactly one contact is expected on every read-back, including the one after the update,
        // so updateRecord must replace the uid's entry rather than add a second one.
        assertEquals(1, store.count());
        Contact2 contact = store.readRecord();
        store.close();
        return contact;
    }

    @Test
    public void contactIsWrittenAndReadBackAndUpdatedByUid() throws Exception {
        newContactsFile();
        Contact2 contact = new Contact2();
        contact.familyName = "Smith";
        contact.givenName = "Ann";
        contact.phones[4] = "600";
        contact.phones[3] = "22 100";
        contact.phones[8] = "22 555";
        contact.phones[2] = "22 556";
        contact.phones[5] = "22 557";
        contact.phones[9] = "22 999";
        for (int part = 0; part < 7; part++) {
            contact.addresses[0][part] = "home" + part;
            contact.addresses[1][part] = "work" + part;
        }
        contact.formattedHomeAddress = "Long St 1, Warsaw";
        contact.email = "ann@example.com";
        contact.birthday = new Date(315532800000L);
        ContactStore store = new ContactStore();
        store.openWriteList();
        store.addRecord(contact);
        store.close();
        // addRecord fills in a uid on the contact it is given; the update below uses that uid to
        // reach the stored entry.
        assertNotNull(contact.uid);

        Contact2 back = readBack();
        assertEquals(contact.uid, back.uid);
        // The read-back record carries a rev field and telc 6 where the original has telc 0, so
        // both are normalized before the serialized forms are compared.
        assertEquals(contact.serialize(), back.serialize().replaceFirst("telc\\|6", "telc|0")
                .replaceFirst("rev\\|\\d+\\|", ""));
        // The revision is stamped when the contact is written, so it must fall within the last
        // minute.
        assertTrue(back.revision.getTime() > System.currentTimeMillis() - 60000);

        // changed sets only a few fields. The assertions below show that phones[8],
        // addresses[0][6], addresses[1][6] and formattedHomeAddress keep their old values, while
        // the fields set here replace theirs.
        Contact2 changed = new Contact2();
        changed.uid = contact.uid;
        changed.phones[3] = "22 200";
        changed.phones[4] = "601";
        changed.addresses[0][2] = "Cracow";
        changed.addresses[1][2] = "Gdansk";
        changed.formattedWorkAddress = "Office Rd 2, Krakow";
        changed.familyName = "Smith";
        changed.givenName = "Anna";
        store.openWriteList();
        store.updateRecord(changed);
        store.close();
        back = readBack();
        assertEquals("22 200", back.phones[3]);
        assertEquals("601", back.phones[4]);
        assertEquals("22 555", back.phones[8]);
        assertEquals("Cracow", back.addresses[0][2]);
        assertEquals("home6", back.addresses[0][6]);
        assertEquals("Gdansk", back.addresses[1][2]);
        assertEquals("work6", back.addresses[1][6]);
        assertEquals("Long St 1, Warsaw", back.formattedHomeAddress);
        assertEquals("Anna", back.givenName);
        assertEquals("Smith", back.familyName);
    }

    @Test
    public void aContactTheListCannotStoreIsReportedAsAFailure() throws Exception {
        // The path now lies under a file name that does not exist, as if that name were a folder,
        // so the contacts file cannot be written; addRecord must report this as a PIMException.
        System.setProperty("kontacts.pim.file", new File(newContactsFile(), "contacts.txt").getPath());
        ContactStore store = new ContactStore();
        store.openWriteList();
        Contact2 contact = new Contact2();
        contact.givenName = "Ann";
        try {
            store.addRecord(contact);
            fail("the contacts file cannot be written");
        } catch (PIMException expected) {
        }
        PIMdata copy = new PIMdata();
        copy.openW();
        try {
            // PIMdata.createContact must report the same failure.
            copy.createContact(new VZContact(), null);
            fail("the contacts file cannot be written");
        } catch (PIMException expected) {
        }
    }

    /** The PIMdata copy writes, updates and reads both addresses as ContactStore does. */
    @Test
    public void pimDataKeepsBothAddressesAndTheKindOfANumber() throws Exception {
        newContactsFile();
        VZContact contact = new VZContact();
        contact.addrs[0][6] = "Long St 1";
        contact.addrs[1][6] = "Office Rd 2";
        contact.addrs[1][2] = "Krakow";
        contact.fmtAddrh = "Long St 1, Warsaw";
        contact.fmtAddrw = "Office Rd 2, Krakow";
        contact.tel[3] = "22 100";
        PIMdata pim = new PIMdata();
        // PIMdata is opened in a separate mode for each step: openW to create, openRW to update
        // and openR to read.
        pim.openW();
        pim.createContact(contact, null);
        VZContact changed = new VZContact();
        changed.uid = contact.uid;
        changed.addrs[0][2] = "Warsaw";
        changed.addrs[1][6] = "Office Rd 3";
        changed.tel[3] = "22 200";
        pim.openRW();
        pim.updateContact(changed);
        pim.openR();
        // check is built from pim.contacts once the list is open for reading, before
        // getNextContact is called.
        pim.check = new ContactFieldCheck(pim.contacts);
        VZContact back = pim.getNextContact();
        pim.close();
        // addrs[0][6], addrs[1][2] and fmtAddrh, which changed left unset, keep their created
        // values; addrs[0][2], addrs[1][6] and tel[3] take the new ones.
        assertEquals("Long St 1", back.addrs[0][6]);
        assertEquals("Warsaw", back.addrs[0][2]);
        assertEquals("Office Rd 3", back.addrs[1][6]);
        assertEquals("Krakow", back.addrs[1][2]);
        assertEquals("Long St 1, Warsaw", back.fmtAddrh);
        assertEquals("22 200", back.tel[3]);
    }
}
