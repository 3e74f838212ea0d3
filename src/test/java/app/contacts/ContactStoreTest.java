package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Date;

import org.junit.Test;

import unnamed.PimFieldSupport;

/** ContactStore writing a contact into the phone's list and reading it back. */
public class ContactStoreTest {

    private static Contact2 readBack() throws Exception {
        ContactStore store = new ContactStore();
        store.openReadList();
        store.fieldMap = new PimFieldSupport(store.contactList);
        assertEquals(1, store.count());
        Contact2 contact = store.readRecord();
        store.close();
        return contact;
    }

    @Test
    public void contactIsWrittenAndReadBackAndUpdatedByUid() throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        file.delete();
        System.setProperty("kontacts.pim.file", file.getPath());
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
        assertNotNull(contact.uid);

        Contact2 back = readBack();
        assertEquals(contact.uid, back.uid);
        assertEquals(contact.serialize(), back.serialize().replaceFirst("telc\\|6", "telc|0")
                .replaceFirst("rev\\|\\d+\\|", ""));
        assertTrue(back.revision.getTime() > System.currentTimeMillis() - 60000);

        Contact2 changed = new Contact2();
        changed.uid = contact.uid;
        changed.phones[3] = "22 200";
        changed.phones[4] = "601";
        changed.addresses[0][2] = "Cracow";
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
        assertEquals("Anna", back.givenName);
        assertEquals("Smith", back.familyName);
    }
}
