/*
 * Checks the pipe-separated record format from both ends: the tokenizers must undo the escapes
 * that serialize writes, and parseFields must stop at a record's end so that the next token or
 * record can follow. The expected strings are written out in full, so each one is also a worked
 * example of the format.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

import unnamed.PipeTokenizer;
import vz.io.IOParser;

/** The wire format: PipeTokenizer's and IOParser's escapes and empty tokens, Contact2.serialize and parseFields. */
public class Contact2Test {

    @Test
    public void tokenizerReadsEscapesAndEmptyTokens() {
        PipeTokenizer tokens = new PipeTokenizer("a!|b|!!c||d|");
        assertEquals("a|b", tokens.nextToken());
        // "!!c" unescapes to "!c", the "||" after it yields an empty token, and a read past the
        // final pipe also gives an empty string.
        assertEquals("!c", tokens.nextToken());
        assertEquals("", tokens.nextToken());
        assertEquals("d", tokens.nextToken());
        assertEquals("", tokens.nextToken());
        PipeTokenizer unclosed = new PipeTokenizer("a|b!!c");
        IOParser parser = new IOParser("a|b!!c");
        unclosed.nextToken();
        parser.nextToken();
        // A last token with no closing pipe is still returned, unescaped, by both tokenizers.
        assertEquals("b!c", unclosed.nextToken());
        assertEquals("b!c", parser.nextToken());
    }

    @Test
    public void serializedContactParsesBackWithEscapedValues() {
        Contact2 contact = new Contact2();
        contact.givenName = "Ann | Bea!";
        contact.familyName = "Smith";
        contact.addresses[1][6] = "Office Rd 2";
        contact.phones[3] = "22 100";
        contact.phones[9] = "22 999";
        contact.note = "!|";
        contact.uid = "u1";
        contact.birthday = new Date(315532800000L);
        contact.photoBytes = new byte[] {1, -2, 3};
        contact.publicKeyString = "k|1";
        String record = contact.serialize();
        // Unset fields are left out (telc aside) and the rest come in a fixed order. Index 3 of
        // phones is written as telh and index 9 as teln. "Ann | Bea!" becomes "Ann !| Bea!!" and
        // the note "!|" becomes "!!!|".
        assertEquals("telc|0|namef|Smith|nameg|Ann !| Bea!!|addrsw|Office Rd 2|note|!!!||telh|22 100|teln|22 999|uid|u1|"
                + "bday|315532800000|photo|1,-2,3|pkeystr|k!|1|", record);

        // The trailing "|contact|" shows that parseFields returns the position just past the
        // record's closing empty token, so the following token is the next one read.
        PipeTokenizer tokens = new PipeTokenizer(record + "|contact|");
        Contact2 back = new Contact2();
        tokens.setPos(back.parseFields(tokens));
        assertEquals("Ann | Bea!", back.givenName);
        assertEquals("Smith", back.familyName);
        assertEquals("Office Rd 2", back.addresses[1][6]);
        assertEquals("22 100", back.phones[3]);
        assertEquals("22 999", back.phones[9]);
        assertEquals("!|", back.note);
        assertEquals("u1", back.uid);
        assertNull(back.email);
        assertEquals("contact", tokens.nextToken());
        assertEquals(record, back.serialize());

        VZContact copy = new VZContact();
        copy.count_tels = 2;
        copy.revision = new Date(315532800000L);
        copy.publicKey = new byte[] {12, 0};
        VZContact copyBack = new VZContact();
        // VZContact must round-trip through format and inFormat in the same way; its publicKey
        // bytes are written comma-separated.
        copyBack.inFormat(new IOParser(copy.format()));
        assertEquals("telc|2|rev|315532800000|pkey|12,0|", copyBack.format());
    }

    @Test
    public void serverRecordsParseOneAfterAnother() {
        String list = "id|4|group_id|1|nameg|Ann||id|5|group_id|1|namef|Brown||";
        Contact2 first = new Contact2();
        Contact2 second = new Contact2();
        // The position returned after the first record's closing empty token is where the second
        // parse starts. second keeps givenName null because its record has no nameg.
        int pos = first.parseFields(new PipeTokenizer(list, 0));
        second.parseFields(new PipeTokenizer(list, pos));
        assertEquals("4", first.recordId);
        assertEquals("Ann", first.givenName);
        assertEquals("5", second.recordId);
        assertEquals("1", second.groupId);
        assertEquals("Brown", second.familyName);
        assertNull(second.givenName);
    }
}
