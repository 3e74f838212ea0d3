/*
 * Checks the store that keeps a single record in the emulator's RMS, and the parsing of the stored
 * user|password login.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** RecordCache keeps one record in the phone's RMS; CredentialStore parses the stored login. */
public class RecordCacheTest {

    @Test
    public void cacheReplacesItsOneRecord() throws Exception {
        Phone.start();
        // The nanoTime suffix gives a store name no earlier run has used, so the store starts
        // empty.
        RecordCache cache = new RecordCache("test" + System.nanoTime());
        try {
            // Reading a store that has no record throws IOException.
            cache.readRecord();
            fail("an empty cache has no record");
        } catch (IOException expected) {
        }
        cache.replaceRecord("first");
        cache.replaceRecord("second");
        assertEquals("second", cache.readRecord());
        cache.close();
    }

    @Test
    public void credentialsSplitAtTheFirstPipe() {
        // The split is at the first pipe only, so everything after it, pipes included, is the
        // password, as the built header shows. A string with no pipe fails, while an empty user
        // name is accepted.
        assertEquals(false, CredentialStore.parseCredentials("nopipe"));
        assertEquals(true, CredentialStore.parseCredentials("ann|pa|ss"));
        assertEquals("ann|pa|ss", CredentialStore.getCredentials());
        assertEquals("head|midlet|2.0|format|2.0|user|ann|passwd|pa|ss|", CredentialStore.buildHeader());
        assertEquals(true, CredentialStore.parseCredentials("|x"));
        assertEquals("|x", CredentialStore.getCredentials());
    }
}
