/*
 * Moves contact records between the device address book, reached through the PIM API, and the
 * application's VZContact objects. One of openR, openW or openRW must run first: each closes the
 * list held before, opens a new one in the given mode and, for the reading modes, takes a single
 * enumeration of its items. getNextContact walks that enumeration and fills a VZContact, using the
 * ContactFieldCheck in check to decide which fields to read. createContact and updateContact both
 * go through _writeContactData, which merges VZContact values into a PIM Contact field by field
 * and commits once. findContact links the two sides by matching the UID that createContact copies
 * back into the VZContact.
 */
package app.contacts;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.lcdui.Form;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import vz.check.ContactFieldCheck;

/**
 * Provides interfaces from PIM to application
 * For querying, searching, storing and retrieving contact information.
 * Main advantage of this class is ability to abstract all class-work
 * from specific, VZContact structure
 * @see VZContact
 */
public class PIMdata 
{
    /** Internal, contact list from phone's book */
    public ContactList contacts = null;
    
    /** Internal, contacts list as interator */
    private Enumeration contactsData;
    
    /** Supported contact fields of the phone, used when reading contacts */
    public ContactFieldCheck check = null;
    
    /** Constructor */
    public PIMdata() throws PIMException
    {   
    }
    
    /** Closes contact database (with safety) */
    public void close()
    {
        // Every open method calls this before opening. On the first open, contacts is still null;
        // the resulting exception is caught here, as is any failure to close, so opening goes
        // ahead either way.
        try { contacts.close(); } catch (Exception ex) { }
    }
 
    /** Initialization of internal contact list structure for reading (no writing) */
    public void openR() throws PIMException
    {
        // items() is taken once here. getNextContact walks this single enumeration, and re-opening
        // restarts it, after closing the list opened before.
        close();
        contacts = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
        contactsData = contacts.items();
    }
    
    /** Initialization of contact list for writing (no reading!) from database */
    public void openW() throws PIMException
    {
        close();
        contacts = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.WRITE_ONLY);
    }
  
    /** Initialization of contact list for writing and reading from database */
    public void openRW() throws PIMException
    {
        // A reading and writing list is needed to update a stored contact. findContact has to
        // enumerate the list, and _writeContactData then changes and commits the contact it found.
        close();
        contacts = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
        contactsData = contacts.items();
    }
    
    /** Creates new contact on phone 
     @param contact Contact information you want to save
     @param form Not used */
    public void createContact(VZContact contact, Form form) throws PIMException
    {
        // Only a null contacts field is caught here. The list mode is not checked, so a list
        // opened by openR reaches createContact on the PIM side unchanged.
        if (this.contacts == null) { throw new PIMException("Tried to write data to a closed PIM structure!"); }
        Contact _contact = this.contacts.createContact();
        this._writeContactData(_contact, contact);
        // The UID is read only after _writeContactData has committed the new contact. Index 0 is
        // read, and the value lands in contact.uid so that later updateContact calls can find this
        // record through findContact.
        if (this.contacts.isSupportedField(Contact.UID)) {
            contact.uid = _contact.getString(Contact.UID, 0);
        }
    }
    
    /** Returns number of contacts on phone */
    public int getNumContacts() throws PIMException {
        // Counts by walking a new items() enumeration to its end, so each call costs one pass over
        // the whole list. It leaves contactsData, the enumeration that getNextContact uses, where
        // it was. contacts must already be open.
        Enumeration e = this.contacts.items();
        int count = 0;
        while (e.hasMoreElements()) { e.nextElement(); count++; }
        return count;
    }
    
    /** Finds internal j2me contact structure by its uid
         @param uid Id of contact who looking for
         @return j2me contact structure, or null if none has this uid */
    public Contact findContact(String uid) throws PIMException
    {
        Contact contact = null;
        Enumeration e = this.contacts.items();
        while (e.hasMoreElements()) {
            contact = (Contact) e.nextElement();
            // The UID support check runs inside the loop, once for each contact. An empty list
            // therefore returns null without it, and a list without UID support throws on the
            // first contact.
            if (!this.contacts.isSupportedField(Contact.UID)) { throw new PIMException("Phone error! UID unsupported!"); }
            try {
                 String tmp_uid = contact.getString(Contact.UID, 0);
                 // Any failure while reading or comparing is swallowed, so that contact is skipped
                 // and the search goes on. A contact with no UID value is one example. Only the
                 // first exact match is returned.
                 if (tmp_uid.compareTo(uid) == 0) return contact;
            } catch (Exception ex) {
            }
        }
        // Reached when the enumeration ends with no match. updateContact treats this null as
        // "nothing to update".
        return null;
    }
    
    /** Stores parsed data from pair j2me contact and its VZContact analog
         @param contact j2me contact structure
         @param vz_cnt VZContact analog
         @see VZContact */
    private void _writeContactData(Contact contact, VZContact vz_cnt) throws PIMException
    {
        /** Storing of name data */
        if ((vz_cnt.nameFamily != null || vz_cnt.nameGiven != null || vz_cnt.nameOther != null || vz_cnt.namePrefix != null || vz_cnt.nameSuffix != null) && this.contacts.isSupportedField(Contact.NAME)) {
            // The name array is sized by the list's own stringArraySize, and each part is written
            // at the Contact.NAME_* index. Parts the list does not support stay null. The inner
            // try blocks skip any part whose index falls outside that size.
            String[] name = new String[this.contacts.stringArraySize(Contact.NAME)];
            if (vz_cnt.nameFamily != null && this.contacts.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY)) { try { name[Contact.NAME_FAMILY] = vz_cnt.nameFamily; } catch (Exception ex) {} }
            if (vz_cnt.nameGiven != null && this.contacts.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN)) { try { name[Contact.NAME_GIVEN] = vz_cnt.nameGiven; } catch (Exception ex) {} }
            if (vz_cnt.nameOther != null && this.contacts.isSupportedArrayElement(Contact.NAME, Contact.NAME_OTHER)) { try { name[Contact.NAME_OTHER] = vz_cnt.nameOther; } catch (Exception ex) {} }
            if (vz_cnt.namePrefix != null && this.contacts.isSupportedArrayElement(Contact.NAME, Contact.NAME_PREFIX)) { try { name[Contact.NAME_PREFIX] = vz_cnt.namePrefix; } catch (Exception ex) {} }
            if (vz_cnt.nameSuffix != null && this.contacts.isSupportedArrayElement(Contact.NAME, Contact.NAME_SUFFIX)) { try { name[Contact.NAME_SUFFIX] = vz_cnt.nameSuffix; } catch (Exception ex) {} }
            // The array is added as a new NAME value and does not replace the one at index 0. When
            // the add fails, the error is swallowed, and the rest of the fields are still written.
            try { contact.addStringArray(Contact.NAME, Contact.ATTR_NONE, name); } catch (Exception ex) {}
        }
        /** Storing of address data */
        if (vz_cnt.addrs != null && this.contacts.isSupportedField(Contact.ADDR)) {
            /** Home address */
            if (vz_cnt.addrs[0][0] != null || vz_cnt.addrs[0][1] != null || vz_cnt.addrs[0][2] != null || vz_cnt.addrs[0][3] != null || vz_cnt.addrs[0][4] != null || vz_cnt.addrs[0][5] != null || vz_cnt.addrs[0][6] != null) {
                // VZContact keeps addresses as addrs[0] for home and addrs[1] for work. Slots 0 to
                // 6 hold country, extra, locality, PO box, postal code, region and street, and map
                // onto the Contact.ADDR_* indices below. Both arrays use the list's ADDR array
                // size.
                String[] addr_h = new String[this.contacts.stringArraySize(Contact.ADDR)];
                String[] addr_h_tmp = new String[this.contacts.stringArraySize(Contact.ADDR)];
                // Reads the stored home address at ADDR index 0 for merging. On a new contact, or
                // when there is no such value, the getter throws, and addr_h_tmp stays the
                // all-null array made above, so nothing old is carried over.
                try { addr_h_tmp = contact.getStringArray(Contact.ADDR, 0); } catch (Exception ex) {}
                // Each element takes the VZContact value when it is non-null and supported.
                // Otherwise it keeps the stored value. For example, if the stored street is "Main
                // St" and only addrs[0][2], the locality, is set, the merged array holds the new
                // locality and still holds "Main St". Stored values are copied over without a
                // support check.
                if (vz_cnt.addrs[0][0] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_COUNTRY)) { try { addr_h[Contact.ADDR_COUNTRY] = vz_cnt.addrs[0][0]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_COUNTRY] != null) { try { addr_h[Contact.ADDR_COUNTRY] = addr_h_tmp[Contact.ADDR_COUNTRY]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][1] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_EXTRA)) { try { addr_h[Contact.ADDR_EXTRA] = vz_cnt.addrs[0][1]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_EXTRA] != null) { try { addr_h[Contact.ADDR_EXTRA] = addr_h_tmp[Contact.ADDR_EXTRA]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][2] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_LOCALITY)) { try { addr_h[Contact.ADDR_LOCALITY] = vz_cnt.addrs[0][2]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_LOCALITY] != null) { try { addr_h[Contact.ADDR_LOCALITY] = addr_h_tmp[Contact.ADDR_LOCALITY]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][3] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_POBOX)) { try { addr_h[Contact.ADDR_POBOX] = vz_cnt.addrs[0][3]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_POBOX] != null) { try { addr_h[Contact.ADDR_POBOX] = addr_h_tmp[Contact.ADDR_POBOX]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][4] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_POSTALCODE)) { try { addr_h[Contact.ADDR_POSTALCODE] = vz_cnt.addrs[0][4]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_POSTALCODE] != null) { try { addr_h[Contact.ADDR_POSTALCODE] = addr_h_tmp[Contact.ADDR_POSTALCODE]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][5] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_REGION)) { try { addr_h[Contact.ADDR_REGION] = vz_cnt.addrs[0][5]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_REGION] != null) { try { addr_h[Contact.ADDR_REGION] = addr_h_tmp[Contact.ADDR_REGION]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[0][6] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_STREET)) { try { addr_h[Contact.ADDR_STREET] = vz_cnt.addrs[0][6]; } catch (Exception ex) {} } }
                else { if (addr_h_tmp[Contact.ADDR_STREET] != null) { try { addr_h[Contact.ADDR_STREET] = addr_h_tmp[Contact.ADDR_STREET]; } catch (Exception ex) {} } }
                // The merged array replaces the stored one in place, so a work address stays at
                // index 1. When no value exists, setStringArray throws and the array is added.
                try { contact.setStringArray(Contact.ADDR, 0, Contact.ATTR_NONE, addr_h); } catch (Exception ex) { try { contact.addStringArray(Contact.ADDR, Contact.ATTR_NONE, addr_h); } catch (Exception ex2) {} }
            }
            /** Work address */
            if (vz_cnt.addrs[1][0] != null || vz_cnt.addrs[1][1] != null || vz_cnt.addrs[1][2] != null || vz_cnt.addrs[1][3] != null || vz_cnt.addrs[1][4] != null || vz_cnt.addrs[1][5] != null || vz_cnt.addrs[1][6] != null) {
                // Built the same way as the home address, but from addrs[1] and with ADDR index 1
                // as the stored source.
                String[] addr_w = new String[this.contacts.stringArraySize(Contact.ADDR)];
                String[] addr_w_tmp = new String[this.contacts.stringArraySize(Contact.ADDR)];
                // The stored work address, read as the home address is above.
                try { addr_w_tmp = contact.getStringArray(Contact.ADDR, 1); } catch (Exception ex) {}
                if (vz_cnt.addrs[1][0] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_COUNTRY)) { try { addr_w[Contact.ADDR_COUNTRY] = vz_cnt.addrs[1][0]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_COUNTRY] != null) { try { addr_w[Contact.ADDR_COUNTRY] = addr_w_tmp[Contact.ADDR_COUNTRY]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][1] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_EXTRA)) { try { addr_w[Contact.ADDR_EXTRA] = vz_cnt.addrs[1][1]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_EXTRA] != null) { try { addr_w[Contact.ADDR_EXTRA] = addr_w_tmp[Contact.ADDR_EXTRA]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][2] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_LOCALITY)) { try { addr_w[Contact.ADDR_LOCALITY] = vz_cnt.addrs[1][2]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_LOCALITY] != null) { try { addr_w[Contact.ADDR_LOCALITY] = addr_w_tmp[Contact.ADDR_LOCALITY]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][3] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_POBOX)) { try { addr_w[Contact.ADDR_POBOX] = vz_cnt.addrs[1][3]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_POBOX] != null) { try { addr_w[Contact.ADDR_POBOX] = addr_w_tmp[Contact.ADDR_POBOX]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][4] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_POSTALCODE)) { try { addr_w[Contact.ADDR_POSTALCODE] = vz_cnt.addrs[1][4]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_POSTALCODE] != null) { try { addr_w[Contact.ADDR_POSTALCODE] = addr_w_tmp[Contact.ADDR_POSTALCODE]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][5] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_REGION)) { try { addr_w[Contact.ADDR_REGION] = vz_cnt.addrs[1][5]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_REGION] != null) { try { addr_w[Contact.ADDR_REGION] = addr_w_tmp[Contact.ADDR_REGION]; } catch (Exception ex) {} } }
                if (vz_cnt.addrs[1][6] != null) { if (this.contacts.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_STREET)) { try { addr_w[Contact.ADDR_STREET] = vz_cnt.addrs[1][6]; } catch (Exception ex) {} } }
                else { if (addr_w_tmp[Contact.ADDR_STREET] != null) { try { addr_w[Contact.ADDR_STREET] = addr_w_tmp[Contact.ADDR_STREET]; } catch (Exception ex) {} } }
                // The old work address is removed before the merged one is appended, so a contact
                // keeps a single work address. When only a home address exists, removing index 1
                // fails quietly, and the add then places the work address at index 1.
                try { contact.removeValue(Contact.ADDR, 1); } catch (Exception ex) {}
                // addStringArray appends, so the work address sits at index 1 only if index 0
                // already holds a value. If the home block above was skipped on a contact without
                // a home address, the work address ends up at index 0.
                try { contact.addStringArray(Contact.ADDR, Contact.ATTR_NONE, addr_w); } catch (Exception ex) {}
            }
        }
        /** Other information */
        if (vz_cnt.email != null && this.contacts.isSupportedField(Contact.EMAIL)) { try { contact.setString(Contact.EMAIL, 0, Contact.ATTR_NONE, vz_cnt.email); } catch (Exception ex) { try { contact.addString(Contact.EMAIL, Contact.ATTR_NONE, vz_cnt.email); } catch (Exception ex2) {} } }
        // Like every field below, the value replaces index 0 if one exists. When setString throws,
        // usually because there is no value yet, it is added instead. A failure of the add is
        // swallowed too.
        if (vz_cnt.fmtAddrh != null && this.contacts.isSupportedField(Contact.FORMATTED_ADDR)) { try { contact.setString(Contact.FORMATTED_ADDR, 0, Contact.ATTR_HOME, vz_cnt.fmtAddrh); } catch (Exception ex) { try { contact.addString(Contact.FORMATTED_ADDR, Contact.ATTR_HOME, vz_cnt.fmtAddrh); } catch (Exception ex2) {} } }
        // The work formatted address targets index 1 with ATTR_WORK. If the contact has no value
        // at index 1, it is added, and so lands after any home value.
        if (vz_cnt.fmtAddrw != null && this.contacts.isSupportedField(Contact.FORMATTED_ADDR)) { try { contact.setString(Contact.FORMATTED_ADDR, 1, Contact.ATTR_WORK, vz_cnt.fmtAddrw); } catch (Exception ex) { try { contact.addString(Contact.FORMATTED_ADDR, Contact.ATTR_WORK, vz_cnt.fmtAddrw); } catch (Exception ex2) {} } }
        if (vz_cnt.fmtName != null && this.contacts.isSupportedField(Contact.FORMATTED_NAME)) { try { contact.setString(Contact.FORMATTED_NAME, 0, Contact.ATTR_NONE, vz_cnt.fmtName); } catch (Exception ex) { try { contact.addString(Contact.FORMATTED_NAME, Contact.ATTR_NONE, vz_cnt.fmtName); } catch (Exception ex2) {} } }
        // The nickname, and the note below, also print the stack trace from the failed set before
        // falling back to add. Other fields fall back without printing.
        if (vz_cnt.nickname != null && this.contacts.isSupportedField(Contact.NICKNAME)) { try { contact.setString(Contact.NICKNAME, 0, Contact.ATTR_NONE, vz_cnt.nickname); } catch (Exception ex) { ex.printStackTrace(); try { contact.addString(Contact.NICKNAME, Contact.ATTR_NONE, vz_cnt.nickname); } catch (Exception ex2) {} } }
        if (vz_cnt.note != null && this.contacts.isSupportedField(Contact.NOTE)) { try { contact.setString(Contact.NOTE, 0, Contact.ATTR_NONE, vz_cnt.note); } catch (Exception ex) { ex.printStackTrace(); try { contact.addString(Contact.NOTE, Contact.ATTR_NONE, vz_cnt.note); } catch (Exception ex2) {} } }
        if (vz_cnt.org != null && this.contacts.isSupportedField(Contact.ORG)) { try { contact.setString(Contact.ORG, 0, Contact.ATTR_NONE, vz_cnt.org); } catch (Exception ex) { try { contact.addString(Contact.ORG, Contact.ATTR_NONE, vz_cnt.org); } catch (Exception ex2) {} } }
        if (vz_cnt.title != null && this.contacts.isSupportedField(Contact.TITLE)) { try { contact.setString(Contact.TITLE, 0, Contact.ATTR_NONE, vz_cnt.title); } catch (Exception ex) { try { contact.addString(Contact.TITLE, Contact.ATTR_NONE, vz_cnt.title); } catch (Exception ex2) {} } }
        if (vz_cnt.url != null && this.contacts.isSupportedField(Contact.URL)) { try { contact.setString(Contact.URL, 0, Contact.ATTR_NONE, vz_cnt.url); } catch (Exception ex) { try { contact.addString(Contact.URL, Contact.ATTR_NONE, vz_cnt.url); } catch (Exception ex2) {} } }
        // The Date is stored as its millisecond time value, which is the form the PIM date fields
        // use.
        if (vz_cnt.birthday != null && this.contacts.isSupportedField(Contact.BIRTHDAY)) { try { contact.setDate(Contact.BIRTHDAY, 0, Contact.ATTR_NONE, vz_cnt.birthday.getTime()); } catch (Exception ex) { try { contact.addDate(Contact.BIRTHDAY, Contact.ATTR_NONE, vz_cnt.birthday.getTime()); } catch (Exception ex2) {} } }
        // REVISION is set to the current time on every write whenever the list supports it,
        // whatever the VZContact holds. Its own revision field is never written back.
        if (this.contacts.isSupportedField(Contact.REVISION)) { try { Date dateTmp = new Date(); contact.setDate(Contact.REVISION, 0, Contact.ATTR_NONE, dateTmp.getTime()); } catch (Exception ex) { try { Date dateTmp = new Date(); contact.addDate(Contact.REVISION, Contact.ATTR_NONE, dateTmp.getTime()); } catch (Exception ex2) {} } }
        // The whole byte array is stored, from offset 0 to its full length. The public key below
        // is stored the same way.
        if (vz_cnt.photo != null && this.contacts.isSupportedField(Contact.PHOTO)) { try { contact.setBinary(Contact.PHOTO, 0, Contact.ATTR_NONE, vz_cnt.photo, 0, vz_cnt.photo.length); } catch (Exception ex) { try { contact.addBinary(Contact.PHOTO, Contact.ATTR_NONE, vz_cnt.photo, 0, vz_cnt.photo.length); } catch (Exception ex2) {} } }
        if (vz_cnt.publicKey != null && this.contacts.isSupportedField(Contact.PUBLIC_KEY)) { try { contact.setBinary(Contact.PUBLIC_KEY, 0, Contact.ATTR_NONE, vz_cnt.publicKey, 0, vz_cnt.publicKey.length); } catch (Exception ex) { try { contact.addBinary(Contact.PUBLIC_KEY, Contact.ATTR_NONE, vz_cnt.publicKey, 0, vz_cnt.publicKey.length); } catch (Exception ex2) {} } }
        if (vz_cnt.photoUrl != null && this.contacts.isSupportedField(Contact.PHOTO_URL)) { try { contact.setString(Contact.PHOTO_URL, 0, Contact.ATTR_NONE, vz_cnt.photoUrl); } catch (Exception ex) { try { contact.addString(Contact.PHOTO_URL, Contact.ATTR_NONE, vz_cnt.photoUrl); } catch (Exception ex2) {} } }
        if (vz_cnt.publicKeyString != null && this.contacts.isSupportedField(Contact.PUBLIC_KEY_STRING)) { try { contact.setString(Contact.PUBLIC_KEY_STRING, 0, Contact.ATTR_NONE, vz_cnt.publicKeyString); } catch (Exception ex) { try { contact.addString(Contact.PUBLIC_KEY_STRING, Contact.ATTR_NONE, vz_cnt.publicKeyString); } catch (Exception ex2) {} } }
        // A class_int of 0 counts as "not set", so a class value of 0 is never written.
        if (vz_cnt.class_int != 0 && this.contacts.isSupportedField(Contact.CLASS)) { try { contact.setInt(Contact.CLASS, 0, Contact.ATTR_NONE, vz_cnt.class_int); } catch (Exception ex) { try { contact.addInt(Contact.CLASS, Contact.ATTR_NONE, vz_cnt.class_int); } catch (Exception ex2) {} } }
        
        /** Storing of telephone data */
        if (vz_cnt.tel != null && this.contacts.isSupportedField(Contact.TEL)) {
            // Each phone type is written with the same pattern: find the first TEL value carrying
            // that type, replace it in place, and otherwise add a new value with that attribute.
            // countValues is read again on each loop pass.
            if (vz_cnt.tel[VZContact.MOBILE] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    // Attributes must match exactly. A mobile number also matches when it carries
                    // the preferred flag, but a value marked HOME plus PREFERRED, for example,
                    // matches none of the other loops, and a new value is added beside it.
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_MOBILE || contact.getAttributes(Contact.TEL, j) == (Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED)) {
                        // The replacement is written with plain ATTR_MOBILE, so a preferred flag
                        // on the old value is dropped. If setString throws, edited stays false,
                        // the loop still breaks, and the number is added as a new value below.
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_MOBILE, vz_cnt.tel[VZContact.MOBILE]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_MOBILE, vz_cnt.tel[VZContact.MOBILE]); } catch (Exception ex) {} }
            }
            if (vz_cnt.tel[VZContact.HOME] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    // Home, work, fax and other match only values whose attributes equal that
                    // single flag, with no extra bits.
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_HOME) {
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_HOME, vz_cnt.tel[VZContact.HOME]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_HOME, vz_cnt.tel[VZContact.HOME]); } catch (Exception ex) {} }
            }
            if (vz_cnt.tel[VZContact.WORK] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_WORK) {
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_WORK, vz_cnt.tel[VZContact.WORK]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_WORK, vz_cnt.tel[VZContact.WORK]); } catch (Exception ex) {} }
            }
            if (vz_cnt.tel[VZContact.FAX] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_FAX) {
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_FAX, vz_cnt.tel[VZContact.FAX]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_FAX, vz_cnt.tel[VZContact.FAX]); } catch (Exception ex) {} }
            }
            if (vz_cnt.tel[VZContact.OTHER] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_OTHER) {
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_OTHER, vz_cnt.tel[VZContact.OTHER]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_OTHER, vz_cnt.tel[VZContact.OTHER]); } catch (Exception ex) {} }
            }
            if (vz_cnt.tel[VZContact.NONE] != null) {
                boolean edited = false;
                for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                    // ATTR_NONE marks the number read back into tel[NONE]. Only the first such
                    // value is replaced.
                    if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_NONE) {
                        try { contact.setString(Contact.TEL, j, Contact.ATTR_NONE, vz_cnt.tel[VZContact.NONE]); edited = true; } catch (Exception ex) {}
                        break;
                    }
                }
                if (!edited) {
                    // If the list refuses a number with no attributes, tel[NONE] goes to the mobile
                    // entry instead, replacing any number written from tel[MOBILE] earlier in this same
                    // call.
                    try { contact.addString(Contact.TEL, Contact.ATTR_NONE, vz_cnt.tel[VZContact.NONE]); } catch (Exception ex) {
                        // The fallback runs only when adding with ATTR_NONE throws. It reuses the
                        // mobile lookup from above, which matches plain mobile or mobile plus
                        // preferred.
                        edited = false;
                        for (int j = 0; j < contact.countValues(Contact.TEL); j++) {
                            if (contact.getAttributes(Contact.TEL, j) == Contact.ATTR_MOBILE || contact.getAttributes(Contact.TEL, j) == (Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED)) {
                                try { contact.setString(Contact.TEL, j, Contact.ATTR_MOBILE, vz_cnt.tel[VZContact.NONE]); edited = true; } catch (Exception ex2) {}
                                break;
                            }
                        }
                        if (!edited) { try { contact.addString(Contact.TEL, Contact.ATTR_MOBILE, vz_cnt.tel[VZContact.NONE]); } catch (Exception ex2) {} }
                    }
                }
            }
        }
        
        // A single commit stores every change made above. A failed commit reaches the caller of
        // createContact or updateContact.
        contact.commit();
    }
    
    /** Updates information for existing contact */
    public void updateContact(VZContact cnt) throws PIMException
    {
        // Finding the contact needs UID support and a list that can be enumerated. A VZContact
        // whose uid matches nothing is left unwritten, and no error is raised. findContact throws
        // if the list has no UID support.
        Contact contact = this.findContact(cnt.uid);
        if (contact != null) { this._writeContactData(contact, cnt); }
    }
    
    /** Returns next contact from contact list
     @return VZContact structure, filled with information from j2me contact
     @see VZContact */
    public VZContact getNextContact() throws IOException
    {
        // Each call takes the next contact from contactsData and copies the fields that check
        // reports as supported into a new VZContact. Fields that are absent or fail to read keep
        // the defaults VZContact gives them. check must be assigned before the first call.
        VZContact cnt = new VZContact();
        
        // This consumes one element of the enumeration taken by openR or openRW. Once it is
        // exhausted, nextElement throws NoSuchElementException, which is not caught here.
        Contact contact = (Contact) this.contactsData.nextElement();
        
        /** Name */
        if (this.check.supportedNamesFieldsArray[0] != -1) {
            // Entry 0 of supportedNamesFieldsArray gates the whole name block. If reading NAME
            // index 0 throws, the catch below leaves every name part unset.
            String[] name = new String[VZContact.NUM_NAMES];
            try {
                name = contact.getStringArray(Contact.NAME, 0);
                // Entries 1 to 5 hold either -1 or a Contact.NAME_* constant. Each constant found
                // routes the matching part of the stored array into the VZContact field of that
                // name.
                for (int i = 1; i < 6; i++) {
                    if (this.check.supportedNamesFieldsArray[i] != -1) {
                        switch (this.check.supportedNamesFieldsArray[i]) {
                            case Contact.NAME_FAMILY: cnt.nameFamily = name[Contact.NAME_FAMILY]; break;
                            case Contact.NAME_GIVEN: cnt.nameGiven = name[Contact.NAME_GIVEN]; break;
                            case Contact.NAME_OTHER: cnt.nameOther = name[Contact.NAME_OTHER]; break;
                            case Contact.NAME_PREFIX: cnt.namePrefix = name[Contact.NAME_PREFIX]; break;
                            case Contact.NAME_SUFFIX: cnt.nameSuffix = name[Contact.NAME_SUFFIX]; break;
                        }
                    }
                }
            } catch (Exception ex) {}
        }
        /** Address */
        if (this.check.supportedAddrFieldsArray[0] != -1) {
            // Only ADDR index 0 is read for the home address. This matches the layout
            // _writeContactData keeps, with home first and work second.
            String[] addr_h = new String[VZContact.NUM_ADDRS_ATTR];
            try {
                addr_h = contact.getStringArray(Contact.ADDR, 0);
                // Entries 1 to 7 of supportedAddrFieldsArray list the supported home elements as
                // Contact.ADDR_* constants, or -1. They fill addrs[0] slots 0 to 6, the same slots
                // the writer uses.
                for (int i = 1; i < 8; i++) {
                    if (this.check.supportedAddrFieldsArray[i] != -1) {
                        switch (this.check.supportedAddrFieldsArray[i]) {
                            case Contact.ADDR_COUNTRY: cnt.addrs[0][0] = addr_h[Contact.ADDR_COUNTRY]; break;
                            case Contact.ADDR_EXTRA: cnt.addrs[0][1] = addr_h[Contact.ADDR_EXTRA]; break;
                            case Contact.ADDR_LOCALITY: cnt.addrs[0][2] = addr_h[Contact.ADDR_LOCALITY]; break;
                            case Contact.ADDR_POBOX: cnt.addrs[0][3] = addr_h[Contact.ADDR_POBOX]; break;
                            case Contact.ADDR_POSTALCODE: cnt.addrs[0][4] = addr_h[Contact.ADDR_POSTALCODE]; break;
                            case Contact.ADDR_REGION: cnt.addrs[0][5] = addr_h[Contact.ADDR_REGION]; break;
                            case Contact.ADDR_STREET: cnt.addrs[0][6] = addr_h[Contact.ADDR_STREET]; break;
                        }
                    }
                }
            } catch (Exception ex) {}
            // The work address is read from ADDR index 1, in its own try block. A contact with
            // only a home address fails here alone, and its home fields are kept.
            String[] addr_w = new String[VZContact.NUM_ADDRS_ATTR];
            try {
                addr_w = contact.getStringArray(Contact.ADDR, 1);
                // Entries 8 to 14 play the same role for the work address, filling addrs[1].
                for (int i = 8; i < 15; i++) {
                    if (this.check.supportedAddrFieldsArray[i] != -1) {
                        switch (this.check.supportedAddrFieldsArray[i]) {
                            case Contact.ADDR_COUNTRY: cnt.addrs[1][0] = addr_w[Contact.ADDR_COUNTRY]; break;
                            case Contact.ADDR_EXTRA: cnt.addrs[1][1] = addr_w[Contact.ADDR_EXTRA]; break;
                            case Contact.ADDR_LOCALITY: cnt.addrs[1][2] = addr_w[Contact.ADDR_LOCALITY]; break;
                            case Contact.ADDR_POBOX: cnt.addrs[1][3] = addr_w[Contact.ADDR_POBOX]; break;
                            case Contact.ADDR_POSTALCODE: cnt.addrs[1][4] = addr_w[Contact.ADDR_POSTALCODE]; break;
                            case Contact.ADDR_REGION: cnt.addrs[1][5] = addr_w[Contact.ADDR_REGION]; break;
                            case Contact.ADDR_STREET: cnt.addrs[1][6] = addr_w[Contact.ADDR_STREET]; break;
                        }
                    }
                }
            } catch (Exception ex) {}
        }
        /** Telephones */
        if (this.check.supportedTelFieldsArray[0] != -1) {
            try {
                int k;
                // The tel array is replaced on each call, so slots for types not found on this
                // contact stay null.
                cnt.tel = new String[VZContact.NUM_TELS];
                k = contact.countValues(Contact.TEL);
                // count_tels records how many TEL values the contact has in total. It can exceed
                // the number of filled slots, because values of the same type share a slot.
                cnt.count_tels = k;
                for (int i = 0; i < k; i++) {
                    try {
                        // Routes each value by its exact attribute bits. A later value of the same
                        // type overwrites an earlier one. For example, values MOBILE "1",
                        // HOME|PREFERRED "2" and MOBILE "3" give tel[MOBILE]="3", tel[NONE]="2"
                        // and count_tels=3.
                        switch (contact.getAttributes(Contact.TEL, i)) {
                            case Contact.ATTR_ASST: cnt.tel[VZContact.ASST] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_AUTO: cnt.tel[VZContact.AUTO] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_FAX: cnt.tel[VZContact.FAX] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_HOME: cnt.tel[VZContact.HOME] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_MOBILE:
                            case Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED: cnt.tel[VZContact.MOBILE] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_OTHER: cnt.tel[VZContact.OTHER] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_PAGER: cnt.tel[VZContact.PAGER] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_SMS: cnt.tel[VZContact.SMS] = contact.getString(Contact.TEL, i); break;
                            case Contact.ATTR_WORK: cnt.tel[VZContact.WORK] = contact.getString(Contact.TEL, i); break;
                            // ATTR_NONE and every attribute combination not listed above, such as
                            // HOME plus PREFERRED, end up in tel[NONE]. Here too, the last such
                            // value wins.
                            default: cnt.tel[VZContact.NONE] = contact.getString(Contact.TEL, i); break;
                        }
                    } catch (Exception ex) {}
                }
            } catch (Exception ex) {}
        }
        /** Other information */
        for (int i = 1; i < 17; i++) {
            // Entries 1 to 16 of supportedOtherFieldsArray each hold a Contact field constant or
            // -1. A read that throws, such as for a field with no value, is caught per field, so
            // that field keeps its default and the loop goes on.
            if (this.check.supportedOtherFieldsArray[i] != -1) {
                try {
                    switch (this.check.supportedOtherFieldsArray[i]) {
                        case Contact.BIRTHDAY:
                            // A fresh Date is assigned before the read. The inner catch resets it
                            // to null, because a failed getDate would otherwise leave a Date
                            // holding the current time, which would look like a real birthday.
                            try { cnt.birthday = new Date(); cnt.birthday.setTime(contact.getDate(Contact.BIRTHDAY, 0)); }
                            catch (Exception ex) { cnt.birthday = null; }
                            break;
                        case Contact.CLASS:
                            // Only the first CLASS value is read. On write, a value of 0 here is
                            // treated as unset.
                            cnt.class_int = contact.getInt(Contact.CLASS, 0);
                            break;
                        case Contact.EMAIL:
                            cnt.email = contact.getString(Contact.EMAIL, 0);
                            break;
                        case Contact.FORMATTED_ADDR:
                            // Only index 0 is read, into fmtAddrh. The work formatted address that
                            // _writeContactData stores at index 1 is not read back into fmtAddrw.
                            cnt.fmtAddrh = contact.getString(Contact.FORMATTED_ADDR, 0);
                            break;
                        case Contact.FORMATTED_NAME:
                            cnt.fmtName = contact.getString(Contact.FORMATTED_NAME, 0);
                            break;
                        case Contact.NICKNAME:
                            cnt.nickname = contact.getString(Contact.NICKNAME, 0);
                            break;
                        case Contact.NOTE:
                            cnt.note = contact.getString(Contact.NOTE, 0);
                            break;
                        case Contact.ORG:
                            cnt.org = contact.getString(Contact.ORG, 0);
                            break;
                        case Contact.PHOTO:
                            cnt.photo = contact.getBinary(Contact.PHOTO, 0);
                            break;
                        case Contact.PHOTO_URL:
                            cnt.photoUrl = contact.getString(Contact.PHOTO_URL, 0);
                            break;
                        case Contact.PUBLIC_KEY:
                            cnt.publicKey = contact.getBinary(Contact.PUBLIC_KEY, 0);
                            break;
                        case Contact.PUBLIC_KEY_STRING:
                            cnt.publicKeyString = contact.getString(Contact.PUBLIC_KEY_STRING, 0);
                            break;
                        case Contact.REVISION:
                            // Uses the same null reset as the birthday, so a missing revision
                            // reads as null and not as the current time.
                            try { cnt.revision = new Date(); cnt.revision.setTime(contact.getDate(Contact.REVISION, 0)); }
                            catch (Exception ex) { cnt.revision = null; }
                            break;
                        case Contact.TITLE:
                            cnt.title = contact.getString(Contact.TITLE, 0);
                            break;
                        case Contact.UID:
                            // Reading the UID here is what later lets updateContact find this
                            // contact through findContact.
                            cnt.uid = contact.getString(Contact.UID, 0);
                            break;
                        case Contact.URL:
                            cnt.url = contact.getString(Contact.URL, 0);
                            break;
                    }
                } catch (Exception ex) {}
            }
        }
        
        // The result is always a new VZContact, even when every read failed. In that case it holds
        // only defaults, plus the tel array if the telephone block ran.
        return cnt;
    }
}
