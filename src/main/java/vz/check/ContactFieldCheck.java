package vz.check;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;

/**
 * Checks which contact fields are supported by the device's PIM implementation.
 */
public class ContactFieldCheck {
   /*
    * Element 0 of each array (except the "other" array) is 1 if the main field is
    * supported and -1 otherwise. The remaining elements hold the PIM constant to check,
    * replaced by -1 when that constant is not supported.
    */
    public int[] supportedTelFieldsArray = null;
    public int[] supportedNamesFieldsArray = null;
    public int[] supportedAddrFieldsArray = null;
    public int[] supportedOtherFieldsArray = null;

    /* Tel */
    public static final int NUM_TELS = 10;
    public static final int TEL_ASST = 1;
    public static final int TEL_AUTO = 2;
    public static final int TEL_FAX = 3;
    public static final int TEL_HOME = 4;
    public static final int TEL_MOBILE = 5;
    public static final int TEL_OTHER = 6;
    public static final int TEL_PAGER = 7;
    public static final int TEL_SMS = 8;
    public static final int TEL_WORK = 9;
    public static final int TEL_NONE = 10;
    /* Names */
    public static final int NUM_NAMES = 5;
    public static final int NAME_FAMILY = 1;
    public static final int NAME_GIVEN = 2;
    public static final int NAME_OTHER = 3;
    public static final int NAME_PREFIX = 4;
    public static final int NAME_SUFFIX = 5;
     /* Address */
    public static final int NUM_ADDR = 14;
    public static final int ADDR_HOME_COUNTRY = 1;
    public static final int ADDR_HOME_EXTRA = 2;
    public static final int ADDR_HOME_LOCALITY = 3;
    public static final int ADDR_HOME_POBOX = 4;
    public static final int ADDR_HOME_POSTALCODE = 5;
    public static final int ADDR_HOME_REGION = 6;
    public static final int ADDR_HOME_STREET = 7;
    public static final int ADDR_WORK_COUNTRY = 8;
    public static final int ADDR_WORK_EXTRA = 9;
    public static final int ADDR_WORK_LOCALITY = 10;
    public static final int ADDR_WORK_POBOX = 11;
    public static final int ADDR_WORK_POSTALCODE = 12;
    public static final int ADDR_WORK_REGION = 13;
    public static final int ADDR_WORK_STREET = 14;
    /* Other fields */
    public static final int NUM_OTHER = 16;
    public static final int UID = 1;
    public static final int FORMATTED_ADDR = 2;
    public static final int FORMATTED_NAME = 3;
    public static final int EMAIL = 4;
    public static final int NICKNAME = 5;
    public static final int NOTE = 6;
    public static final int ORG = 7;
    public static final int TITLE = 8;
    public static final int URL = 9;
    public static final int BIRTHDAY = 10;
    public static final int REVISION = 11;
    public static final int PHOTO = 12;
    public static final int PHOTO_URL = 13;
    public static final int PUBLIC_KEY = 14;
    public static final int PUBLIC_KEY_STRING = 15;
    public static final int CLASS = 16;

    /* Class variables */
    public ContactList contacts_r = null;

    /**
    * Constructor which checks and stores supported contact fields.
    * @param contacts
    */
    public ContactFieldCheck(final ContactList contacts) {
        try {
            contacts_r = contacts;
            checkSupportedTelFields();
            checkSupportedNamesFields();
            checkSupportedAddrFields();
            checkSupportedOtherFields();
        } catch (Exception e) { }
    }

    /* TEL Array CHECKS */
    /**
    * Creates array which will save the supported fields.
    */
    private void createTelArray() {
        supportedTelFieldsArray = new int[11];
        /* Tels */
        supportedTelFieldsArray[TEL_ASST] = Contact.ATTR_ASST;
        supportedTelFieldsArray[TEL_AUTO] = Contact.ATTR_AUTO;
        supportedTelFieldsArray[TEL_FAX] = Contact.ATTR_FAX;
        supportedTelFieldsArray[TEL_HOME] = Contact.ATTR_HOME;
        supportedTelFieldsArray[TEL_MOBILE] = Contact.ATTR_MOBILE;
        supportedTelFieldsArray[TEL_OTHER] = Contact.ATTR_OTHER;
        supportedTelFieldsArray[TEL_PAGER] = Contact.ATTR_PAGER;
        supportedTelFieldsArray[TEL_SMS] = Contact.ATTR_SMS;
        supportedTelFieldsArray[TEL_WORK] = Contact.ATTR_WORK;
        supportedTelFieldsArray[TEL_NONE] = Contact.ATTR_NONE;
    }

    /**
    * Checks whether tel constants are supported. If data are supported and
    * the constant support is filtered out, the corresponding value in the
    * array will be negative.
    */
    private void checkSupportedTelFields() {
        /* Create array */
        createTelArray();

        if (contacts_r.isSupportedField(Contact.TEL)) {
            supportedTelFieldsArray[0] = 1;
            for (int i = 1; i < NUM_TELS+1; i++) {
                if (!contacts_r.isSupportedAttribute(Contact.TEL, supportedTelFieldsArray[i])) {
                    supportedTelFieldsArray[i] = -1;
                }
            }
        } else {
            supportedTelFieldsArray[0] = -1;
        }
    }

     /* NAMES Array CHECKS */
    /**
    * Creates array which will save the supported fields.
    */
    private void createNamesArray() {
        supportedNamesFieldsArray = new int[NUM_NAMES+1];
        /* Names */
        supportedNamesFieldsArray[NAME_FAMILY] = Contact.NAME_FAMILY;
        supportedNamesFieldsArray[NAME_GIVEN] = Contact.NAME_GIVEN;
        supportedNamesFieldsArray[NAME_OTHER] = Contact.NAME_OTHER;
        supportedNamesFieldsArray[NAME_PREFIX] = Contact.NAME_PREFIX;
        supportedNamesFieldsArray[NAME_SUFFIX] = Contact.NAME_SUFFIX;
    }

    /**
    * Checks whether names array constants are supported. If data are supported and
    * the constant support is filtered out, the corresponding value in the
    * array will be negative.
    */
    private void checkSupportedNamesFields() {
        /* Create array */
        createNamesArray();

        if (contacts_r.isSupportedField(Contact.NAME)) {
            supportedNamesFieldsArray[0] = 1;
            for (int i = 1; i < NUM_NAMES+1; i++) {
                if (!contacts_r.isSupportedArrayElement(Contact.NAME, supportedNamesFieldsArray[i])) {
                    supportedNamesFieldsArray[i] = -1;
                }
            }
        } else {
            supportedNamesFieldsArray[0] = -1;
        }
    }

    /* ADDR Array CHECKS */
    /**
    * Creates array which will save the supported fields.
    */
    private void createAddrArray() {
        supportedAddrFieldsArray = new int[NUM_ADDR+1];
        /* Address */
        supportedAddrFieldsArray[ADDR_HOME_COUNTRY] = Contact.ADDR_COUNTRY;
        supportedAddrFieldsArray[ADDR_HOME_EXTRA] = Contact.ADDR_EXTRA;
        supportedAddrFieldsArray[ADDR_HOME_LOCALITY] = Contact.ADDR_LOCALITY;
        supportedAddrFieldsArray[ADDR_HOME_POBOX] = Contact.ADDR_POBOX;
        supportedAddrFieldsArray[ADDR_HOME_POSTALCODE] = Contact.ADDR_POSTALCODE;
        supportedAddrFieldsArray[ADDR_HOME_REGION] = Contact.ADDR_REGION;
        supportedAddrFieldsArray[ADDR_HOME_STREET] = Contact.ADDR_STREET;
        /* Work stuff */
        supportedAddrFieldsArray[ADDR_WORK_COUNTRY] = Contact.ADDR_COUNTRY;
        supportedAddrFieldsArray[ADDR_WORK_EXTRA] = Contact.ADDR_EXTRA;
        supportedAddrFieldsArray[ADDR_WORK_LOCALITY] = Contact.ADDR_LOCALITY;
        supportedAddrFieldsArray[ADDR_WORK_POBOX] = Contact.ADDR_POBOX;
        supportedAddrFieldsArray[ADDR_WORK_POSTALCODE] = Contact.ADDR_POSTALCODE;
        supportedAddrFieldsArray[ADDR_WORK_REGION] = Contact.ADDR_REGION;
        supportedAddrFieldsArray[ADDR_WORK_STREET] = Contact.ADDR_STREET;
    }

    /**
    * Checks whether address array constants are supported. If data are supported and
    * the constant support is filtered out, the corresponding value in the
    * array will be negative.
    */
    private void checkSupportedAddrFields() {
        /* Create array */
        createAddrArray();

        if (contacts_r.isSupportedField(Contact.ADDR)) {
            supportedAddrFieldsArray[0] = 1;
            for (int i = 1; i < NUM_ADDR+1; i++) {
                if (!contacts_r.isSupportedArrayElement(Contact.ADDR, supportedAddrFieldsArray[i])) {
                    supportedAddrFieldsArray[i] = -1;
                }
            }
        } else {
            supportedAddrFieldsArray[0] = -1;
        }
    }

    /* OTHER Array CHECKS */
    /**
    * Creates array which will save the supported fields.
    */
    private void createOtherArray() {
        supportedOtherFieldsArray = new int[NUM_OTHER+1];
        /* Other */
        supportedOtherFieldsArray[UID] = Contact.UID;
        supportedOtherFieldsArray[FORMATTED_ADDR] = Contact.FORMATTED_ADDR;
        supportedOtherFieldsArray[FORMATTED_NAME] = Contact.FORMATTED_NAME;
        supportedOtherFieldsArray[EMAIL] = Contact.EMAIL;
        supportedOtherFieldsArray[NICKNAME] = Contact.NICKNAME;
        supportedOtherFieldsArray[NOTE] = Contact.NOTE;
        supportedOtherFieldsArray[ORG] = Contact.ORG;
        supportedOtherFieldsArray[TITLE] = Contact.TITLE;
        supportedOtherFieldsArray[URL] = Contact.URL;
        supportedOtherFieldsArray[BIRTHDAY] = Contact.BIRTHDAY;
        supportedOtherFieldsArray[REVISION] = Contact.REVISION;
        supportedOtherFieldsArray[PHOTO] = Contact.PHOTO;
        supportedOtherFieldsArray[PHOTO_URL] = Contact.PHOTO_URL;
        supportedOtherFieldsArray[PUBLIC_KEY] = Contact.PUBLIC_KEY;
        supportedOtherFieldsArray[PUBLIC_KEY_STRING] = Contact.PUBLIC_KEY_STRING;
        supportedOtherFieldsArray[CLASS] = Contact.CLASS;
    }

    /**
    * Checks which of the other contact fields are supported.
    * Unsupported fields are marked with -1 in the array.
    */
    private void checkSupportedOtherFields() {
        /* Create array */
        createOtherArray();

        for (int i = 1; i < NUM_OTHER+1; i++) {
            if (!contacts_r.isSupportedField(supportedOtherFieldsArray[i])) {
                supportedOtherFieldsArray[i] = -1;
            }
        }
    }


}
