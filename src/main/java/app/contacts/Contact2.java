/*
 * Holds one contact and converts it to and from a flat pipe-separated key/value string.
 * parseFields walks a PipeTokenizer, matches each key token and stores the token after it in a
 * field, a phone slot or an address cell; serialize does the reverse, emitting "key|value|" for
 * each set field, with '!' and '|' escaped by escapeValue. Byte arrays travel as comma-separated
 * signed decimals, written inline in serialize and read back by parseBytes. The constructor has to
 * run first so that the phones and addresses arrays exist before parseFields stores into them.
 */
package app.contacts;

import java.util.Date;

import unnamed.PipeTokenizer;

/**
 * Contact record that is read from and written to a pipe-separated
 * list of key/value pairs.
 */
public final class Contact2 {

    /**
     * Read from the "id" and "group_id" keys by parseFields; serialize emits neither key.
     */
    String recordId = null;
    String groupId = null;
    String familyName = null;
    String givenName = null;
    String additionalName = null;
    String namePrefix = null;
    String nameSuffix = null;
    /** [0] home, [1] work; indexes 0..6 follow the addrc, addre, addrl, addrpbox, addrp, addrr, addrs keys **/
    String addresses[][] = null;
    /**
     * Each plain string field maps to one key, for example email to "email" and formattedName to
     * "fname", and is written only when it is not null.
     */
    String email = null;
    String formattedHomeAddress = null;
    String formattedWorkAddress = null;
    String formattedName = null;
    String nickname = null;
    String note = null;
    String organization = null;
    /** Indexed 2 fax, 3 home, 4 mobile, 5 other, 8 work, 9 plain **/
    String phones[] = null;
    /**
     * Read from "telc" with Integer.parseInt, so a non-numeric value throws NumberFormatException
     * out of parseFields; nothing here ties it to how many phones slots are filled.
     */
    int telCount = 0;
    String title = null;
    String uid = null;
    String url = null;
    /**
     * Both dates travel as milliseconds since the epoch: getTime on write and new Date(long) on
     * read.
     */
    Date birthday = null;
    Date revision = null;
    /**
     * Travels as comma-separated signed decimals, so a byte 0xC8 is written as -56 and read back
     * to the same byte.
     */
    byte[] photoBytes = null;
    byte[] publicKey = null;
    String photoUrl = null;
    String publicKeyString = null;
    /**
     * Zero means unset: serialize writes the "class" key only for non-zero values.
     */
    int classification = 0;

    /**
     * Constructor
     */
    public Contact2() {
        // Ten slots so that the highest phone index used, 9 for "teln", fits; slots 0, 1, 6 and 7
        // are never filled by parseFields.
        phones = new String[10];
        for (int i = 0; i < 10; i++) {
            phones[i] = null;
        }
        // Two rows, home and work, of seven cells each, matching the seven address keys per row.
        addresses = new String[2][7];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 7; j++) {
                addresses[i][j] = null;
            }
        }
    }

    /**
     * Parse a record of Contact2 data, reading key/value pairs until
     * an empty token.
     * @param pt tokenizer pointing to the beginning of the record
     * @return current tokenizer position
     */
    public final int parseFields(PipeTokenizer pt) {
        // Each pass reads a key token; the loop ends when the tokenizer yields an empty token. A
        // matched key then calls nextToken once more to take its value, so a key that matches none
        // of the branches consumes no value token, and the token after it is read as the next key.
        while (pt.nextToken().compareTo("") != 0) {
            // getToken returns the key just read, without advancing; only nextToken moves the
            // tokenizer forward.
            if (pt.getToken().compareTo("namef") == 0) {
                familyName = pt.nextToken();

            } else
            if (pt.getToken().compareTo("nameg") == 0) {
                givenName = pt.nextToken();

            } else
            if (pt.getToken().compareTo("nameo") == 0) {
                additionalName = pt.nextToken();

            } else
            if (pt.getToken().compareTo("namep") == 0) {
                namePrefix = pt.nextToken();

            } else
            if (pt.getToken().compareTo("names") == 0) {
                nameSuffix = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrch") == 0) {
                addresses[0][0] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addreh") == 0) {
                addresses[0][1] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrlh") == 0) {
                addresses[0][2] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrpboxh") == 0) {
                addresses[0][3] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrph") == 0) {
                addresses[0][4] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrrh") == 0) {
                addresses[0][5] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrsh") == 0) {
                addresses[0][6] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrcw") == 0) {
                addresses[1][0] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrew") == 0) {
                addresses[1][1] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrlw") == 0) {
                addresses[1][2] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrpboxw") == 0) {
                addresses[1][3] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrpw") == 0) {
                addresses[1][4] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrrw") == 0) {
                addresses[1][5] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("addrsw") == 0) {
                addresses[1][6] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("email") == 0) {
                email = pt.nextToken();

            } else
            if (pt.getToken().compareTo("fname") == 0) {
                formattedName = pt.nextToken();

            } else
            if (pt.getToken().compareTo("faddrh") == 0) {
                formattedHomeAddress = pt.nextToken();

            } else
            if (pt.getToken().compareTo("faddrw") == 0) {
                formattedWorkAddress = pt.nextToken();

            } else
            if (pt.getToken().compareTo("nick") == 0) {
                nickname = pt.nextToken();

            } else
            if (pt.getToken().compareTo("note") == 0) {
                note = pt.nextToken();

            } else
            if (pt.getToken().compareTo("org") == 0) {
                organization = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telm") == 0) {
                // Phone keys map to fixed slots: telm 4, telh 3, telw 8, telf 2, telo 5, teln 9;
                // serialize uses the same mapping.
                phones[4] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telh") == 0) {
                phones[3] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telw") == 0) {
                phones[8] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telf") == 0) {
                phones[2] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telo") == 0) {
                phones[5] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("teln") == 0) {
                phones[9] = pt.nextToken();

            } else
            if (pt.getToken().compareTo("title") == 0) {
                title = pt.nextToken();

            } else
            if (pt.getToken().compareTo("uid") == 0) {
                uid = pt.nextToken();

            } else
            if (pt.getToken().compareTo("url") == 0) {
                url = pt.nextToken();

            } else
            if (pt.getToken().compareTo("purl") == 0) {
                photoUrl = pt.nextToken();

            } else
            if (pt.getToken().compareTo("class") == 0) {
                // A non-numeric value throws NumberFormatException here, leaving the fields set so
                // far in place.
                classification = Integer.parseInt(pt.nextToken());

            } else
            if (pt.getToken().compareTo("id") == 0) {
                recordId = pt.nextToken();

            } else
            if (pt.getToken().compareTo("group_id") == 0) {
                groupId = pt.nextToken();

            } else
            if (pt.getToken().compareTo("telc") == 0) {
                telCount = Integer.parseInt(pt.nextToken());

            } else
            if (pt.getToken().compareTo("bday") == 0) {
                // Long.parseLong reads the millisecond count; for example "0" gives the epoch
                // itself.
                birthday = new Date(Long.parseLong(pt.nextToken()));

            } else
            if (pt.getToken().compareTo("rev") == 0) {
                revision = new Date(Long.parseLong(pt.nextToken()));

            } else
            if (pt.getToken().compareTo("photo") == 0) {
                // The value is decoded by parseBytes, so an empty value gives a zero-length array
                // rather than null.
                photoBytes = parseBytes(pt.nextToken());

            } else
            if (pt.getToken().compareTo("pkey") == 0) {
                publicKey = parseBytes(pt.nextToken());

            } else
            if (pt.getToken().compareTo("pkeystr") == 0) {
                publicKeyString = pt.nextToken();

            }
        }
        // The position after the terminating empty token, which lets a caller continue with the
        // next record in the same stream.
        return pt.getPos();
    }

    /**
     * Reads the bytes that serialize writes as decimals separated by ','.
     */
    static byte[] parseBytes(String value) {
        // An empty string holds no numbers; otherwise there is one more number than commas, so
        // "1,-2,3" gives count 3.
        int count = value.length() == 0 ? 0 : 1;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == ',') {
                count++;
            }
        }
        byte[] bytes = new byte[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            // Each number runs from start up to the next comma, or to the end of the string for
            // the last one.
            int end = value.indexOf(',', start);
            if (end == -1) {
                end = value.length();
            }
            // The cast keeps the low eight bits, so "-56" and "200" both become the byte 0xC8; a
            // non-numeric piece throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(value.substring(start, end));
            start = end + 1;
        }
        return bytes;
    }

    /**
     * Escapes '!' as "!!" and '|' as "!|".
     */
    private static String escapeValue(String value) {
        String escapedValue = "";
        // Fast path: a value with neither special character is returned as the same string,
        // unchanged.
        if (value.indexOf("|") == -1
            && value.indexOf("!") == -1) {
            return value;
        }
        // Builds the result character by character, for example "a|b!" becomes "a!|b!!"; doubling
        // '!' keeps a literal "!|" in the input distinct from an escaped pipe.
        for (int i = 0; i < value.length(); i++) {
            switch (value.charAt(i)) {
                case ('!'):
                    escapedValue += "!!";
                    break;
                case ('|'):
                    escapedValue += "!|";
                    break;
                default:
                    escapedValue += value.charAt(i);
            }
        }
        return escapedValue;
    }

    /**
     * Serialize the Contact into pipe-separated key/value pairs.
     * @return the serialized data
     */
    public final String serialize() {
        // Keys are written without escaping because all of them are fixed literals with no '|' or
        // '!'; only values pass through escapeValue.
        String serialized = "";

        // The TEL count is always written, even at 0. Every other field is written only when
        // set.
        serialized += "telc" + "|" + escapeValue(String.valueOf(telCount)) + "|";

        if (familyName != null) {
            serialized += "namef" + "|" + escapeValue(familyName) + "|";
        }
        if (givenName != null) {
            serialized += "nameg" + "|" + escapeValue(givenName) + "|";
        }
        if (additionalName != null) {
            serialized += "nameo" + "|" + escapeValue(additionalName) + "|";
        }
        if (namePrefix != null) {
            serialized += "namep" + "|" + escapeValue(namePrefix) + "|";
        }
        if (nameSuffix != null) {
            serialized += "names" + "|" + escapeValue(nameSuffix) + "|";
        }
        // Cells that are null are skipped, so a contact with only a work city writes just the
        // "addrcw" pair.
        if (addresses != null) {
            if (addresses[0][0] != null) {
                serialized += "addrch" + "|" + escapeValue(addresses[0][0]) + "|";
            }
            if (addresses[0][1] != null) {
                serialized += "addreh" + "|" + escapeValue(addresses[0][1]) + "|";
            }
            if (addresses[0][2] != null) {
                serialized += "addrlh" + "|" + escapeValue(addresses[0][2]) + "|";
            }
            if (addresses[0][3] != null) {
                serialized += "addrpboxh" + "|" + escapeValue(addresses[0][3]) + "|";
            }
            if (addresses[0][4] != null) {
                serialized += "addrph" + "|" + escapeValue(addresses[0][4]) + "|";
            }
            if (addresses[0][5] != null) {
                serialized += "addrrh" + "|" + escapeValue(addresses[0][5]) + "|";
            }
            if (addresses[0][6] != null) {
                serialized += "addrsh" + "|" + escapeValue(addresses[0][6]) + "|";
            }
            if (addresses[1][0] != null) {
                serialized += "addrcw" + "|" + escapeValue(addresses[1][0]) + "|";
            }
            if (addresses[1][1] != null) {
                serialized += "addrew" + "|" + escapeValue(addresses[1][1]) + "|";
            }
            if (addresses[1][2] != null) {
                serialized += "addrlw" + "|" + escapeValue(addresses[1][2]) + "|";
            }
            if (addresses[1][3] != null) {
                serialized += "addrpboxw" + "|" + escapeValue(addresses[1][3]) + "|";
            }
            if (addresses[1][4] != null) {
                serialized += "addrpw" + "|" + escapeValue(addresses[1][4]) + "|";
            }
            if (addresses[1][5] != null) {
                serialized += "addrrw" + "|" + escapeValue(addresses[1][5]) + "|";
            }
            if (addresses[1][6] != null) {
                serialized += "addrsw" + "|" + escapeValue(addresses[1][6]) + "|";
            }
        }
        if (email != null) {
            serialized += "email" + "|" + escapeValue(email) + "|";
        }
        if (formattedName != null) {
            serialized += "fname" + "|" + escapeValue(formattedName) + "|";
        }
        if (formattedHomeAddress != null) {
            serialized += "faddrh" + "|" + escapeValue(formattedHomeAddress) + "|";
        }
        if (formattedWorkAddress != null) {
            serialized += "faddrw" + "|" + escapeValue(formattedWorkAddress) + "|";
        }
        if (nickname != null) {
            serialized += "nick" + "|" + escapeValue(nickname) + "|";
        }
        if (note != null) {
            serialized += "note" + "|" + escapeValue(note) + "|";
        }
        if (organization != null) {
            serialized += "org" + "|" + escapeValue(organization) + "|";
        }
        // Phones are written in the order mobile, home, work, fax, other, plain; parseFields
        // accepts keys in any order, so this order does not matter for reading.
        if (phones != null) {
            if (phones[4] != null) {
                serialized += "telm" + "|" + escapeValue(phones[4]) + "|";
            }
            if (phones[3] != null) {
                serialized += "telh" + "|" + escapeValue(phones[3]) + "|";
            }
            if (phones[8] != null) {
                serialized += "telw" + "|" + escapeValue(phones[8]) + "|";
            }
            if (phones[2] != null) {
                serialized += "telf" + "|" + escapeValue(phones[2]) + "|";
            }
            if (phones[5] != null) {
                serialized += "telo" + "|" + escapeValue(phones[5]) + "|";
            }
            if (phones[9] != null) {
                serialized += "teln" + "|" + escapeValue(phones[9]) + "|";
            }
        }
        if (title != null) {
            serialized += "title" + "|" + escapeValue(title) + "|";
        }
        if (uid != null) {
            serialized += "uid" + "|" + escapeValue(uid) + "|";
        }
        if (url != null) {
            serialized += "url" + "|" + escapeValue(url) + "|";
        }
        // Dates are written without escaping, since a decimal millisecond count contains no '|' or
        // '!'.
        if (birthday != null) {
            serialized += "bday" + "|" + String.valueOf(birthday.getTime()) + "|";
        }
        if (revision != null) {
            serialized += "rev" + "|" + String.valueOf(revision.getTime()) + "|";
        }
        if (photoBytes != null) {
            // Bytes are written as decimals separated by ',', which parseBytes reads back.
            serialized += "photo" + "|";
            // Builds "b0,b1,..." with a comma before every byte except the first; for bytes {1,
            // -2} this gives "1,-2".
            String photoValue = "";
            for (int i = 0; i < photoBytes.length; i++) {
                photoValue += (i > 0 ? "," : "") + photoBytes[i];
            }
            // A decimal list holds only digits, '-' and ',', so escapeValue returns it unchanged;
            // a zero-length array writes "photo||".
            serialized += escapeValue(photoValue) + "|";
        } if (publicKey != null) {
            // Same comma-separated decimal format as the photo bytes, read back through parseBytes
            // under the "pkey" key.
            serialized += "pkey" + "|";
            String publicKeyValue = "";
            for (int i = 0; i < publicKey.length; i++) {
                publicKeyValue += (i > 0 ? "," : "") + publicKey[i];
            }
            serialized += escapeValue(publicKeyValue) + "|";
        } if (photoUrl != null) {
            serialized += "purl" + "|" + escapeValue(photoUrl) + "|";
        } if (publicKeyString != null) {
            serialized += "pkeystr" + "|" + escapeValue(publicKeyString) + "|";
        } if (classification != 0) {
            // classification is appended as a plain int with no escaping, since its decimal form
            // has no special characters.
            serialized += "class" + "|" + classification+ "|";
        }

        // Each pair ends with "|", so the result is a run of "key|value|" pairs with no separate
        // end marker added here.
        return serialized;
    }
}
