/*
 * Stand-in for JSR-75's javax.microedition.pim.Contact; see PIM.java. A contact holds, per field,
 * a list of values, each with its attribute bits. An index past the values throws
 * IndexOutOfBoundsException, as on a phone.
 */
package javax.microedition.pim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Contact {

    public static final int ADDR = 100;
    public static final int BIRTHDAY = 101;
    public static final int CLASS = 102;
    public static final int EMAIL = 103;
    public static final int FORMATTED_ADDR = 104;
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int NICKNAME = 107;
    public static final int NOTE = 108;
    public static final int ORG = 109;
    public static final int PHOTO = 110;
    public static final int PHOTO_URL = 111;
    public static final int PUBLIC_KEY = 112;
    public static final int PUBLIC_KEY_STRING = 113;
    public static final int REVISION = 114;
    public static final int TEL = 115;
    public static final int TITLE = 116;
    public static final int UID = 117;
    public static final int URL = 118;

    public static final int ATTR_NONE = 0;
    public static final int ATTR_ASST = 1;
    public static final int ATTR_AUTO = 2;
    public static final int ATTR_FAX = 4;
    public static final int ATTR_HOME = 8;
    public static final int ATTR_MOBILE = 16;
    public static final int ATTR_OTHER = 32;
    public static final int ATTR_PAGER = 64;
    public static final int ATTR_PREFERRED = 128;
    public static final int ATTR_SMS = 256;
    public static final int ATTR_WORK = 512;

    public static final int NAME_FAMILY = 0;
    public static final int NAME_GIVEN = 1;
    public static final int NAME_OTHER = 2;
    public static final int NAME_PREFIX = 3;
    public static final int NAME_SUFFIX = 4;

    public static final int ADDR_POBOX = 0;
    public static final int ADDR_EXTRA = 1;
    public static final int ADDR_STREET = 2;
    public static final int ADDR_LOCALITY = 3;
    public static final int ADDR_REGION = 4;
    public static final int ADDR_POSTALCODE = 5;
    public static final int ADDR_COUNTRY = 6;

    /** One value of a field: its attribute bits and its data (String, String[], Long, Integer or byte[]). */
    static final class Value {
        final int attributes;
        final Object data;

        Value(int attributes, Object data) {
            this.attributes = attributes;
            this.data = data;
        }
    }

    private final ContactList list;

    /** Field code to its values, in the order the fields were first given. */
    final Map<Integer, List<Value>> fields = new LinkedHashMap<Integer, List<Value>>();

    Contact(ContactList list) {
        this.list = list;
    }

    private List<Value> values(int field) {
        List<Value> values = fields.get(field);
        if (values == null) {
            values = new ArrayList<Value>();
            fields.put(field, values);
        }
        return values;
    }

    /**
     * A field of another type fails here with ClassCastException, and an unknown field code with
     * IndexOutOfBoundsException, where JSR-75 throws IllegalArgumentException for both.
     */
    private Object get(int field, int index) {
        return values(field).get(index).data;
    }

    private void set(int field, int index, int attributes, Object data) {
        values(field).set(index, new Value(attributes, data));
    }

    /**
     * Never throws FieldFullException as JSR-75 does once a field holds its maximum number of
     * values; this stub keeps any number of values per field.
     */
    void add(int field, int attributes, Object data) {
        values(field).add(new Value(attributes, data));
    }

    public String getString(int field, int index) {
        return (String) get(field, index);
    }

    public void setString(int field, int index, int attributes, String value) {
        set(field, index, attributes, value);
    }

    public void addString(int field, int attributes, String value) {
        add(field, attributes, value);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) get(field, index);
    }

    /**
     * Neither this nor addStringArray checks that the array's length equals the list's
     * stringArraySize for the field, which JSR-75 rejects with IllegalArgumentException.
     */
    public void setStringArray(int field, int index, int attributes, String[] value) {
        set(field, index, attributes, value.clone());
    }

    public void addStringArray(int field, int attributes, String[] value) {
        add(field, attributes, value.clone());
    }

    public long getDate(int field, int index) {
        return ((Long) get(field, index)).longValue();
    }

    public void setDate(int field, int index, int attributes, long value) {
        set(field, index, attributes, Long.valueOf(value));
    }

    public void addDate(int field, int attributes, long value) {
        add(field, attributes, Long.valueOf(value));
    }

    public int getInt(int field, int index) {
        return ((Integer) get(field, index)).intValue();
    }

    public void setInt(int field, int index, int attributes, int value) {
        set(field, index, attributes, Integer.valueOf(value));
    }

    public void addInt(int field, int attributes, int value) {
        add(field, attributes, Integer.valueOf(value));
    }

    public byte[] getBinary(int field, int index) {
        return (byte[]) get(field, index);
    }

    public void setBinary(int field, int index, int attributes, byte[] value, int offset, int length) {
        set(field, index, attributes, Arrays.copyOfRange(value, offset, offset + length));
    }

    public void addBinary(int field, int attributes, byte[] value, int offset, int length) {
        add(field, attributes, Arrays.copyOfRange(value, offset, offset + length));
    }

    public int getAttributes(int field, int index) {
        return values(field).get(index).attributes;
    }

    public int countValues(int field) {
        return values(field).size();
    }

    public void removeValue(int field, int index) {
        values(field).remove(index);
    }

    /** Adds a new contact to its list with a new UID, then writes the list's file. */
    public void commit() throws PIMException {
        list.commit(this);
    }
}
