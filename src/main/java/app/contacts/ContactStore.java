/*
 * Reads and writes device contacts through the JSR 75 PIM API, keeping one open ContactList at a
 * time in contactList. openReadList or openWriteList closes any earlier list, opens the device's
 * contact list and captures an enumeration. readRecord walks that enumeration one item per call
 * and turns each Contact into a Contact2, following the masks in fieldMap. addRecord and
 * updateRecord go the other way: both pass a Contact2 to writeFields, which copies each non-null
 * field onto a PIM Contact and commits it; updateRecord first finds its target by UID through
 * findContact. One of the open methods must run before any other call, and fieldMap must be set
 * before readRecord.
 */
package app.contacts;

import java.util.Date;
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

import unnamed.PimFieldSupport;

public final class ContactStore {

  // The ContactList corresponding to Contacts.
  public javax.microedition.pim.ContactList  contactList = null;
  
  /**
   * Enumeration captured by the last open call and advanced only by readRecord; count and
   * findContact walk their own fresh enumerations, so they leave its position alone.
   */
  private Enumeration items;
  
  // Selects which fields readRecord reads.
  public PimFieldSupport fieldMap = null;
  
  
  //== Closing a contact store:
  
  public final void close() {
    // Close our access to the contact list
    try {
      // Before any open call contactList is null, and the resulting NullPointerException is
      // swallowed along with any close failure, so close can be called at any time.
      contactList.close();
    } catch (Exception e) { }
  }
  
  
  //== Opening the store: 
  
  /** This is for reading entire list */
  public final void openReadList() throws PIMException {
    // A list opened before is closed first.
    close();
    // Opening can throw PIMException, which reaches the caller; by then the earlier list has
    // already been closed by the call above.
    contactList = (javax.microedition.pim.ContactList) 
        PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
    // Each open call restarts readRecord from the first item of this new enumeration.
    items = contactList.items();  
  }
  
  /** Opens the list for reading and writing */
  public final void openWriteList() throws PIMException {
    // Same steps as openReadList but in read-write mode, which committing new or changed contacts
    // requires.
    close();
    contactList = (javax.microedition.pim.ContactList) 
      PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
    items = contactList.items();  
  }

  
  //== Adding a contact
  
  /** Add a Contact record to the PIM list */
  public final void addRecord(Contact2 rec) throws PIMException {
    // Rejects a store on which neither open method has run, since createContact below would
    // otherwise dereference null.
    if (contactList == null) {
      throw new PIMException("Tried to write data to a closed PIM structure!");
    }
    
    //.."Creates a new item that is logically connected to its containing 
    // list. The returned item implements the structured interface of the  
    // containing list. The returned object does not persist until 
    // it is added to the list and the commit() method is called."
    Contact contact = contactList.createContact();
        
    // writeFields copies the record's non-null fields and ends by committing the contact, so once
    // it returns the new item is stored; a failed commit throws before the UID is read.
    writeFields(contact, rec);
    
    // Update the record with the new UID, if the list supports UIDs
    if (contactList.isSupportedField(Contact.UID)) {
      // Read only after the commit in writeFields, because the platform assigns a UID when the
      // item is first committed. Passing the same Contact2 to updateRecord later finds this
      // contact through the uid stored here.
      rec.uid = contact.getString(Contact.UID, 0);
    }
  }
  
  
  //== Addressing contacts in the store
  
  public final int count() throws PIMException {
    // Counts by walking a fresh enumeration to its end, so the cost grows with the list size; an
    // empty list gives 0.
    int c = 0;
    java.util.Enumeration pim_iter = contactList.items();
    
    while (pim_iter.hasMoreElements()) {
      pim_iter.nextElement();
      c = c + 1;
    }
    return c;
  }

  
  /** Returns the contact with the given UID, or null if there is none. */
  private Contact findContact(String uid) throws PIMException {
    
    // Linear scan over a fresh enumeration; the first contact whose UID matches is returned, so
    // with duplicate UIDs the earliest in enumeration order wins.
    java.util.Enumeration pim_iter = contactList.items();
    Contact contact = null;
    
    while (pim_iter.hasMoreElements()) {
      contact = (Contact) pim_iter.nextElement();
      
      // The answer is the same for every contact, so a list without UID support throws on its
      // first item; an empty list returns null without reaching this check.
      if (!contactList.isSupportedField(Contact.UID)) {
        throw new PIMException("Phone error! UID unsupported!");
      } else {
        try {
          // A contact with no UID value makes getString throw, and that contact is skipped; a null
          // uid makes compareTo throw for every contact, so the search ends with null.
          if (contact.getString(Contact.UID, 0).compareTo(uid) == 0)
            return contact;
        } catch (Exception e) {
          continue;
        }
      }
    }
    // updateRecord treats this null as nothing to update.
    return null;
  }

  
  //== Manipulating a contact:
  
  private void writeFields(Contact contact, Contact2 rec) throws PIMException {
    
    // The name is written only when at least one of the five name parts is non-null and the list
    // supports NAME.
    if ((rec.familyName != null || rec.givenName != null || rec.additionalName != null || rec.namePrefix != null || rec.nameSuffix != null) && contactList.isSupportedField(Contact.NAME))
    {
      // The array length comes from the device and each part goes to its NAME_* index. Parts that
      // are null or unsupported stay null, and the whole stored name is replaced below, so an
      // update giving only familyName clears the stored given name and other parts.
      String[] arrayOfStrings = new String[contactList.stringArraySize(Contact.NAME)];
      // Each try guards the store into the device-sized array, which would throw if a NAME_* index
      // fell outside it.
      if (rec.familyName != null && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_FAMILY)) {
          // FAMILY_NAME Contact field
        try {
          arrayOfStrings[Contact.NAME_FAMILY] = rec.familyName;
        } catch (Exception e) {
        }
      }
      if (rec.givenName != null && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_GIVEN)) {
          // GIVEN_NAME Contact field
        try {
          arrayOfStrings[Contact.NAME_GIVEN] = rec.givenName;
        } catch (Exception e) {
        }
      }
      if (rec.additionalName != null && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_OTHER)) {
          // OTHER_NAMES Contact field
        try {
          arrayOfStrings[Contact.NAME_OTHER] = rec.additionalName;
        } catch (Exception e) {
        }
      }
      if (rec.namePrefix != null && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_PREFIX)) {
          // NAME_PREFIX Contact field
        try {
          arrayOfStrings[Contact.NAME_PREFIX] = rec.namePrefix;
        } catch (Exception e) {
        }
      }
      if (rec.nameSuffix != null && contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_SUFFIX)) {
          // NAME_SUFFIX Contact field
        try {
          arrayOfStrings[Contact.NAME_SUFFIX] = rec.nameSuffix;
        } catch (Exception e) {
        }
      }
      // try to replace the name array; a contact with no name yet throws and gets it added
      try {
        contact.setStringArray(Contact.NAME, 0, Contact.ATTR_NONE, arrayOfStrings);
      }
      catch (Exception e)
      {
        try {
          contact.addStringArray(Contact.NAME, Contact.ATTR_NONE, arrayOfStrings);
        } catch (Exception e1) { }
      }
    }
    
    // When non-null, rec.addresses is read as at least two rows of seven slots, and each row is
    // written only when one of its slots is non-null.
    if ((rec.addresses != null) && (contactList.isSupportedField(Contact.ADDR))) {
      // Fields in the address array:
      int pobox = Contact.ADDR_POBOX;
      // Local aliases for the ADDR_* element indexes. Rows of rec.addresses use their own slot
      // order, 0 country, 1 extra, 2 locality, 3 PO box, 4 postal code, 5 region, 6 street, which
      // readRecord mirrors.
      int pobox1 = Contact.ADDR_EXTRA;
      int addr1 = Contact.ADDR_STREET;
      int city = Contact.ADDR_LOCALITY;
      int state = Contact.ADDR_REGION;
      int pcode = Contact.ADDR_POSTALCODE;
      int cntry = Contact.ADDR_COUNTRY;

      // First address:
      if ((rec.addresses[0][0] != null) || 
              (rec.addresses[0][1] != null) || 
              (rec.addresses[0][2] != null) || 
              (rec.addresses[0][3] != null) || 
              (rec.addresses[0][4] != null) || 
              (rec.addresses[0][5] != null) || 
              (rec.addresses[0][6] != null)) 
      {
          // Unlike the name, an address slot left null in rec falls back to the stored value, but
          // a slot given in rec whose element the device does not support stays null. Example: the
          // stored first address has locality A and street B, and rec gives only street C in slot
          // 6; the written array holds locality A and street C.
          String[] address = new String[contactList.stringArraySize(Contact.ADDR)];
          String[] stored = new String[contactList.stringArraySize(Contact.ADDR)];
          
          // Loads the stored first address so that slots left null in rec keep their old values.
          // On a new contact, or one with no address, this throws and stored stays an all-null array
          // of the device's size.
          try {
            // This gets:
            //  public static final int ADDR_POBOX = 0;
            //  public static final int ADDR_EXTRA = 1;
            //  public static final int ADDR_STREET = 2;
            //  public static final int ADDR_LOCALITY = 3;
            //  public static final int ADDR_REGION = 4;
            //  public static final int ADDR_POSTALCODE = 5;
            //  public static final int ADDR_COUNTRY = 6;
            stored = contact.getStringArray(Contact.ADDR, 0);
          } catch (Exception e) {
          }
          
          // Slot 0 maps to ADDR_COUNTRY; the seven blocks below follow the slot order given above,
          // each taking rec's value or the stored one.
          if (rec.addresses[0][0] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_COUNTRY)) {
              try {
                  address[cntry] = rec.addresses[0][0];
              } catch (Exception e) { } 
            }
          } else if (stored[cntry] != null) {
            try {
              address[cntry] = stored[cntry]; 
            } catch (Exception e) { }
          }
          
          if (rec.addresses[0][1] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_EXTRA)) {
              try {
                address[pobox1] = rec.addresses[0][1];
              } catch (Exception e) { }
            }
          } else if (stored[pobox1] != null) {
            try {
              address[pobox1] = stored[pobox1];
            } catch (Exception e) { }
          }
          
          if (rec.addresses[0][2] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, Contact.ADDR_LOCALITY)) {
              try {
                address[city] = rec.addresses[0][2];
              } catch (Exception e) { }
            }
          } else if (stored[city] != null) {
            try { 
              address[city] = stored[city];
            } catch (Exception e) { }
          }
          
          if (rec.addresses[0][3] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, 
                    Contact.ADDR_POBOX)) 
            {
              try {
                address[pobox] = rec.addresses[0][3];
              } catch (Exception e) { }
            }
          } else if (stored[pobox] != null) {
            try {
              address[pobox] = stored[pobox];
            } catch (Exception e) {
            }
          }
          
          if (rec.addresses[0][4] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, 
                    Contact.ADDR_POSTALCODE)) 
            {
              try {
                address[pcode] = rec.addresses[0][4];
              } catch (Exception e) { }
            }
          } else if (stored[pcode] != null) {
            try {
              address[pcode] = stored[pcode];
            } catch (Exception e) { }
          }
          
          if (rec.addresses[0][5] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, state)) {
              try {
                address[state] = rec.addresses[0][5];
              } catch (Exception e) { }
            }
          } else if (stored[state] != null) {
            try {
              address[state] = stored[state];
            } catch (Exception e) { }
          }
          
          if (rec.addresses[0][6] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, addr1)) {
              try {
                address[addr1] = rec.addresses[0][6];
              } catch (Exception e) { }
            }
          } else if (stored[addr1] != null) {
            try {
              address[addr1] = stored[addr1];
            } catch (Exception e) { }
          }
          
          // Replaces the first address in place, so a second one stays at index 1; a contact with
          // no address yet throws and gets it added.
          try {
              contact.setStringArray(Contact.ADDR, 0, Contact.ATTR_NONE, address);
          } catch (Exception e) {
            try {
              contact.addStringArray(Contact.ADDR, Contact.ATTR_NONE, address);
            } catch (Exception e1) { }
          }
      } 

      // Second address:
      if ((rec.addresses[1][0] != null) || 
              (rec.addresses[1][1] != null) || 
              (rec.addresses[1][2] != null) || 
              (rec.addresses[1][3] != null) || 
              (rec.addresses[1][4] != null) || 
              (rec.addresses[1][5] != null) || 
              (rec.addresses[1][6] != null)) 
      {
          // Built the same way as the first address, from row 1 of rec and the stored value at
          // index 1.
          String[] address = new String[contactList.stringArraySize(Contact.ADDR)];
          String[] stored = new String[contactList.stringArraySize(Contact.ADDR)];
          
          // Loads the stored second address, as for the first one above.
          try {
            stored = contact.getStringArray(Contact.ADDR, 1);
          } catch (Exception e) {
          }
          
          if (rec.addresses[1][0] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, cntry)) {
              try {
                address[cntry] = rec.addresses[1][0];
              } catch (Exception e) { }
            }
          } else if (stored[cntry] != null) {
            try {
              address[cntry] = stored[cntry];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][1] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, pobox1)) {
              try {
                address[pobox1] = rec.addresses[1][1];
              } catch (Exception e) {}
            }
          } else if (stored[pobox1] != null) {
            try {
              address[pobox1] = stored[pobox1];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][2] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, city)) {
              try {
                address[city] = rec.addresses[1][2];
              } catch (Exception e) {}
            }
          } else if (stored[city] != null) {
            try {
              address[city] = stored[city];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][3] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, pobox)) {
              try {
                address[pobox] = rec.addresses[1][3];
              } catch (Exception e) {}
            }
          } else if (stored[pobox] != null) {
            try {
              address[pobox] = stored[pobox];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][4] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, pcode)) {
              try {
                address[pcode] = rec.addresses[1][4];
              } catch (Exception e) {}
            }
          } else if (stored[pcode] != null) {
            try {
              address[pcode] = stored[pcode];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][5] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, state)) {
              try {
                address[state] = rec.addresses[1][5];
              } catch (Exception e) {}
            }
          } else if (stored[state] != null) {
            try {
              address[state] = stored[state];
            } catch (Exception e) {}
          }
          
          if (rec.addresses[1][6] != null) {
            if (contactList.isSupportedArrayElement(Contact.ADDR, addr1)) {
              try {
                address[addr1] = rec.addresses[1][6];
              } catch (Exception e) { }
            }
          } else if (stored[addr1] != null) {
            try {
              address[addr1] = stored[addr1];
            } catch (Exception e) { }
          }
          
          // The stored second address is removed and the merged one appended, rather than set in
          // place; when the contact has no value at index 1, the removal throws and is ignored.
          try {
            contact.removeValue(Contact.ADDR, 1);
          } catch (Exception e) { }
          
          try {
            // addStringArray appends, so the merged address lands at index 1 only when exactly one
            // address remains before it.
            contact.addStringArray(Contact.ADDR, Contact.ATTR_NONE, address);
          } catch (Exception e) { }
      }
    }
 
    if ((rec.email != null) && 
            (contactList.isSupportedField(Contact.EMAIL))) 
    {
      // The single-valued fields below share one pattern: replace the value at index 0, and when
      // the contact has no such value yet (which throws) add one instead; a failed add is ignored
      // and the field is left unwritten.
      try {
        contact.setString(Contact.EMAIL, 0, Contact.ATTR_NONE, rec.email);
      } catch (Exception e) { 
        try {
          contact.addString(Contact.EMAIL, Contact.ATTR_NONE, rec.email);
        } catch (Exception e1) { }
      }
    }
    
    if ((rec.formattedHomeAddress != null) && 
            contactList.isSupportedField(Contact.FORMATTED_ADDR)) 
    {
      try {
        contact.setString(
            Contact.FORMATTED_ADDR, 
            0, 
            Contact.ATTR_HOME, 
            rec.formattedHomeAddress);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.FORMATTED_ADDR, 
              Contact.ATTR_HOME, 
              rec.formattedHomeAddress);
        } catch (Exception e1) { }
      }
    }
    
    if ((rec.formattedWorkAddress != null) && 
      (contactList.isSupportedField(Contact.FORMATTED_ADDR))) {
      
      // The work address is the second value, after the home one.
      try {
        // When the contact holds fewer than two formatted addresses, setString at index 1 throws
        // and the work address is appended instead.
        contact.setString(
                Contact.FORMATTED_ADDR, 
                1, 
                Contact.ATTR_WORK, 
                rec.formattedWorkAddress);
      } catch (Exception e) {
        try {
          contact.addString(
                  Contact.FORMATTED_ADDR, 
                  Contact.ATTR_WORK, 
                  rec.formattedWorkAddress);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.formattedName != null) && 
            (contactList.isSupportedField(Contact.FORMATTED_NAME))) 
    {
      try {
        contact.setString(
            Contact.FORMATTED_NAME, 
            0, 
            Contact.ATTR_NONE, 
            rec.formattedName);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.FORMATTED_NAME, 
              Contact.ATTR_NONE, 
              rec.formattedName);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.nickname != null) && 
            (contactList.isSupportedField(Contact.NICKNAME))) 
    {
      try {
        contact.setString(
            Contact.NICKNAME, 
            0, 
            Contact.ATTR_NONE, 
            rec.nickname);
      } catch (Exception ex) 
      {
          // Nickname and note failures are printed before the add is tried; the other fields fall
          // back silently.
          ex.printStackTrace();
          try {
            contact.addString(
                Contact.NICKNAME, 
                Contact.ATTR_NONE, 
                rec.nickname);
          } catch (Exception e1) { }
      }
    }
    
    if ((rec.note != null) && 
        (contactList.isSupportedField(Contact.NOTE))) 
    {
      try {
        contact.setString(
                Contact.NOTE, 
                0, 
                Contact.ATTR_NONE, 
                rec.note);
      } catch (Exception ex) {
          ex.printStackTrace();
          try {
            contact.addString(
                    Contact.NOTE, 
                    Contact.ATTR_NONE, 
                    rec.note);
          } catch (Exception e1) {  }
      }
    }
    
    if ((rec.organization != null) && 
            (contactList.isSupportedField(Contact.ORG))) 
    {
      try {
        contact.setString(
            Contact.ORG, 
            0, 
            Contact.ATTR_NONE, 
            rec.organization);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.ORG, 
              Contact.ATTR_NONE, 
              rec.organization);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.title != null) && 
            (contactList.isSupportedField(Contact.TITLE))) 
    {
      try {
        contact.setString(
            Contact.TITLE, 
            0,  
            Contact.ATTR_NONE, 
            rec.title);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.TITLE, 
              Contact.ATTR_NONE, 
              rec.title);
        } catch (Exception e1) { }
      }
    }
    
    if ((rec.url != null) && 
            (contactList.isSupportedField(Contact.URL))) 
    {
      try {
        contact.setString(
            Contact.URL, 
            0, 
            Contact.ATTR_NONE, 
            rec.url);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.URL, 
              Contact.ATTR_NONE, 
              rec.url);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.birthday != null) && 
            (contactList.isSupportedField(Contact.BIRTHDAY))) 
    {
      try {
        // Contact2 holds the birthday as a Date, while the PIM field takes milliseconds since the
        // epoch, hence getTime.
        contact.setDate(
            Contact.BIRTHDAY, 
            0, 
            Contact.ATTR_NONE, 
            rec.birthday.getTime());
      } catch (Exception e) {
        try {
          contact.addDate(
              Contact.BIRTHDAY, 
              Contact.ATTR_NONE, 
              rec.birthday.getTime());
        } catch (Exception e1) {}
      }
    }

    // The revision is stamped with the current time on every add and update when the list supports
    // it, whatever rec contains.
    if (contactList.isSupportedField(Contact.REVISION)) {
      
      try {
        contact.setDate(
            Contact.REVISION, 
            0, 
            Contact.ATTR_NONE, 
            new Date().getTime());
      } catch (Exception e) {
        try {
          contact.addDate(
              Contact.REVISION, 
              Contact.ATTR_NONE, 
              new Date().getTime());
        } catch (Exception e1)  {}
      }
    }
    
    if ((rec.photoBytes != null) && 
            (contactList.isSupportedField(Contact.PHOTO))) 
    {
      try {
        contact.setBinary(
                Contact.PHOTO, 
                0, 
                Contact.ATTR_NONE, 
                rec.photoBytes, 
                0, 
                rec.photoBytes.length);
      } catch (Exception e) {
        try {
          contact.addBinary(
                  Contact.PHOTO, 
                  Contact.ATTR_NONE, 
                  rec.photoBytes, 
                  0, 
                  rec.photoBytes.length);
        } catch (Exception e1) { }
      }
    }
    
    if ((rec.publicKey != null) && 
            (contactList.isSupportedField(Contact.PUBLIC_KEY))) 
    {
      try {
        contact.setBinary(
            Contact.PUBLIC_KEY, 
            0, 
            Contact.ATTR_NONE, 
            rec.publicKey, 
            0, 
            rec.publicKey.length);
      } catch (Exception e) {
        try {
          contact.addBinary(
              Contact.PUBLIC_KEY, 
              Contact.ATTR_NONE, 
              rec.publicKey, 
              0, 
              rec.publicKey.length);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.photoUrl != null) && 
            (contactList.isSupportedField(Contact.PHOTO_URL))) 
    {
      try {
        contact.setString(
                Contact.PHOTO_URL, 
                0, 
                Contact.ATTR_NONE, 
                rec.photoUrl);
      } catch (Exception e) {
        try {
          contact.addString(
                  Contact.PHOTO_URL, 
                  Contact.ATTR_NONE, 
                  rec.photoUrl);
        } catch (Exception e1) {}
      }
    }
    
    if ((rec.publicKeyString != null) && 
            (contactList.isSupportedField(Contact.PUBLIC_KEY_STRING))) 
    {
      try {
        contact.setString(
            Contact.PUBLIC_KEY_STRING, 
            0, 
            Contact.ATTR_NONE, 
            rec.publicKeyString);
      } catch (Exception e) {
        try {
          contact.addString(
              Contact.PUBLIC_KEY_STRING, 
              Contact.ATTR_NONE, 
              rec.publicKeyString);
        } catch (Exception e1) {}
      }
    }
    
    // A classification of 0 counts as unset and is never written, so this path cannot replace a
    // stored class with 0.
    if (rec.classification != 0) {
      if (contactList.isSupportedField(Contact.CLASS)) {
        try {
          contact.setInt(Contact.CLASS, 0, Contact.ATTR_NONE, rec.classification);
        } catch (Exception e) {
          try {
            contact.addInt(Contact.CLASS, Contact.ATTR_NONE, rec.classification);
          } catch (Exception e1) {}
        }
      }
    }
    
    // Each phone replaces the first number with a matching attribute, or is added.
    if ((rec.phones != null) && (contactList.isSupportedField(Contact.TEL))) 
    {
      // Slot 4 is the mobile number. It replaces the first TEL value whose attributes are exactly
      // MOBILE or MOBILE plus PREFERRED, and writing it with plain ATTR_MOBILE drops the PREFERRED
      // flag from that value.
      if (rec.phones[4] != null) {
        boolean f = false;
        // The loop stops at the first match even when setString fails; f then stays false and a
        // new mobile value is added.
        for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
          if ((contact.getAttributes(Contact.TEL, n) == Contact.ATTR_MOBILE) || 
                  (contact.getAttributes(Contact.TEL, n) == (Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED))) {
            
            try {
              contact.setString(Contact.TEL, n, Contact.ATTR_MOBILE, rec.phones[4]);
              f = true;
            } catch (Exception e) {}
            break;
          }
        }
        if (!f) {
          try {
              contact.addString(Contact.TEL, Contact.ATTR_MOBILE, rec.phones[4]);
          } catch (Exception e) { }
        }
      }
      // Slot 3 is home. The match needs attributes exactly equal to ATTR_HOME, so a value marked
      // HOME plus PREFERRED is not matched and another home number is added. Example: TEL values
      // [HOME, WORK] with phones[3] set replace index 0.
      if (rec.phones[3] != null) {
        boolean f = false;
        for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
          if (contact.getAttributes(Contact.TEL, n) == Contact.ATTR_HOME) {
            
            try {
              contact.setString(Contact.TEL, n, Contact.ATTR_HOME, rec.phones[3]);
              f = true;
            } catch (Exception e) { }
            break;
          }
        }
        if (!f) {
          try {
              contact.addString(Contact.TEL, Contact.ATTR_HOME, rec.phones[3]);
          } catch (Exception e) {}
        }
      }
      // Slot 8 is work, matched the same exact way.
      if (rec.phones[8] != null) {
        boolean f = false;
        for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
          if (contact.getAttributes(Contact.TEL, n) == Contact.ATTR_WORK) {
            
            try {
              contact.setString(Contact.TEL, n, Contact.ATTR_WORK, rec.phones[8]);
              f = true;
            } catch (Exception e) {}
            break;
          }
        }
        if (!f) {
          try {
              contact.addString(Contact.TEL, Contact.ATTR_WORK, rec.phones[8]);
          } catch (Exception e) {}
        }
      }
      // Slot 2 is fax, matched the same exact way.
      if (rec.phones[2] != null) {
        boolean f = false;
        for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
          if (contact.getAttributes(Contact.TEL, n) == Contact.ATTR_FAX) {
            
            try {
              contact.setString(Contact.TEL, n, Contact.ATTR_FAX, rec.phones[2]);
              f = true;
            } catch (Exception e) {}
            break;
          }
        }
        if (!f) {
          try {
              contact.addString(Contact.TEL, Contact.ATTR_FAX, rec.phones[2]);
          } catch (Exception e) { }
        }
      }
      // Slot 5 is other, matched the same exact way.
      if (rec.phones[5] != null) {
        boolean f = false;
        for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
          if (contact.getAttributes(Contact.TEL, n) == Contact.ATTR_OTHER) {
            
            try {
              contact.setString(Contact.TEL, n, Contact.ATTR_OTHER, rec.phones[5]);
              f = true;
            } catch (Exception e) {}
            break;
          }
        }
        if (!f) {
          try {
            contact.addString(Contact.TEL, Contact.ATTR_OTHER, rec.phones[5]);
          } catch (Exception e) { }
        }
      }

      // Slot 9 replaces the first TEL value that carries no attributes at all.
      if (rec.phones[9] != null) {
        boolean f = false;
        for (int i = 0; i < contact.countValues(Contact.TEL); i++) {
          if (contact.getAttributes(Contact.TEL, i) == Contact.ATTR_NONE) {
            try {
              contact.setString(Contact.TEL, i, Contact.ATTR_NONE, rec.phones[9]);
              f = true;
            } catch (Exception e) { }
            break;
          }
        }
        if (!f) {
          try {
              contact.addString(Contact.TEL, Contact.ATTR_NONE, rec.phones[9]);
          } catch (Exception e) {
            // Fall back to storing the number as a mobile number
            boolean f1 = false;
            // When adding with ATTR_NONE fails, the number goes through the same mobile
            // match-or-add steps as slot 4.
            for (int n = 0; n < contact.countValues(Contact.TEL); n++) {
              if ((contact.getAttributes(Contact.TEL, n) == Contact.ATTR_MOBILE) || 
                      (contact.getAttributes(Contact.TEL, n) == (Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED))) 
              {
                try {
                  contact.setString(Contact.TEL, n, Contact.ATTR_MOBILE, rec.phones[9]);
                  f1 = true;
                } catch (Exception e1) {}
                break;
              }
            }  
            if (!f1) {
              try {
                  contact.addString(Contact.TEL, Contact.ATTR_MOBILE, rec.phones[9]);
              } catch (Exception e1) { }
            }
          }
        }
      }
    }
    
    // A failed commit reaches the caller of addRecord or updateRecord.
    contact.commit();
  }

  /**
   * Looks up the stored contact by rec.uid and rewrites it through writeFields, which commits.
   * When no contact matches, including when rec.uid is null, nothing is written and no error is
   * raised. Fields null in rec keep their stored values, except unsupplied name parts, which the
   * whole-array name write clears.
   */
  public final void updateRecord(Contact2 rec) throws PIMException {
    
    Contact contact;
    
    if ((contact = findContact(rec.uid)) != null) {
      writeFields(contact, rec);
    }
  }
  
  
  //== Reading contacts:
  
  
  public final Contact2 readRecord()
  {
    // Each call consumes the next item of the enumeration from the last open call; past the end
    // nextElement throws NoSuchElementException, which is not caught here. Each section reads only
    // what fieldMap enables and swallows read failures, so a missing field leaves that Contact2
    // field as its constructor set it.
    Contact2 contact = new Contact2();
    Contact pimContact = (Contact) items.nextElement();
    
    // Get the array of strings for the Name in the UI list.
    String[] name;
    // elemMasks[0] switches name reading on or off; slots 1 to 5 each hold a NAME_* index to copy
    // or -1 to skip. A contact with no name makes getStringArray throw, and the whole name section
    // is skipped.
    if(fieldMap.elemMasks[0] != -1) {
      name = null;
      try {
        name = pimContact.getStringArray(Contact.NAME, 0);
        for(int i1 = 1; i1 < 6; i1++) {
          if(fieldMap.elemMasks[i1] == -1)
            continue;
          
          // Dispatch is on the index stored in each mask, not on the slot position, so slots 1 to
          // 5 may list the parts in any order.
          switch (fieldMap.elemMasks[i1]){
            case Contact.NAME_FAMILY:
              contact.familyName = name[Contact.NAME_FAMILY]; break;
            case Contact.NAME_GIVEN:
              contact.givenName = name[Contact.NAME_GIVEN]; break;
            case Contact.NAME_OTHER:
              contact.additionalName = name[Contact.NAME_OTHER]; break;
            case Contact.NAME_PREFIX:
              contact.namePrefix = name[Contact.NAME_PREFIX]; break;
            case Contact.NAME_SUFFIX:
              contact.nameSuffix = name[Contact.NAME_SUFFIX]; break;
          }
        
         
        }
      } catch (Exception e) { }
    }

    // labelMasks[0] switches address reading; slots 1 to 7 pick ADDR_* elements of the first
    // address and slots 8 to 14 those of the second, with -1 meaning skip.
    if(fieldMap.labelMasks[0] != -1) 
    {
      // First address
      String[] addr = null;
      try { 
        // A failure here, such as a contact with no address, skips only the first address, because
        // the second has its own try.
        addr = pimContact.getStringArray(Contact.ADDR, 0);
        for(int i1 = 1; i1 < 8; i1++) {
          if(fieldMap.labelMasks[i1] != -1) {
            switch (fieldMap.labelMasks[i1]){
              case Contact.ADDR_POBOX:
                  // Elements land in the same row slots writeFields uses, for example ADDR_POBOX
                  // in slot 3 and ADDR_STREET in slot 6, so both methods agree on which slot is
                  // which.
                  contact.addresses[0][3] = addr[Contact.ADDR_POBOX]; break;
              case Contact.ADDR_EXTRA:
                  contact.addresses[0][1] = addr[Contact.ADDR_EXTRA]; break;
              case Contact.ADDR_STREET:
                  contact.addresses[0][6] = addr[Contact.ADDR_STREET]; break;
              case Contact.ADDR_LOCALITY:
                  contact.addresses[0][2] = addr[Contact.ADDR_LOCALITY]; break;
              case Contact.ADDR_REGION:
                  contact.addresses[0][5] = addr[Contact.ADDR_REGION]; break;
              case Contact.ADDR_POSTALCODE:
                  contact.addresses[0][4] = addr[Contact.ADDR_POSTALCODE]; break;
              case Contact.ADDR_COUNTRY:
                  contact.addresses[0][0] = addr[Contact.ADDR_COUNTRY]; break;
            }
          }
        }
      } 
      catch (Exception e) {}
      
  // Second address
        addr = null;
      try {
        // Index 1 throws when the contact holds fewer than two addresses, leaving row 1 as
        // constructed.
        addr = pimContact.getStringArray(Contact.ADDR, 1);
      for(int i1 = 8; i1 < 8+7; i1++) {
        
        if(fieldMap.labelMasks[i1] != -1)
                switch (fieldMap.labelMasks[i1]){
                  case Contact.ADDR_POBOX:
                      contact.addresses[1][3] = addr[Contact.ADDR_POBOX]; break;
                  case Contact.ADDR_EXTRA:
                      contact.addresses[1][1] = addr[Contact.ADDR_EXTRA]; break;
                  case Contact.ADDR_STREET:
                      contact.addresses[1][6] = addr[Contact.ADDR_STREET]; break;
                  case Contact.ADDR_LOCALITY:
                      contact.addresses[1][2] = addr[Contact.ADDR_LOCALITY]; break;
                  case Contact.ADDR_REGION:
                      contact.addresses[1][5] = addr[Contact.ADDR_REGION]; break;
                  case Contact.ADDR_POSTALCODE:
                      contact.addresses[1][4] = addr[Contact.ADDR_POSTALCODE]; break;
                  case Contact.ADDR_COUNTRY:
                      contact.addresses[1][0] = addr[Contact.ADDR_COUNTRY]; break;
                }
      }
      } catch (Exception e) {}
    
    }

    // attrMasks[0] switches phone reading, and only that slot is consulted; when it is on, every
    // TEL value is read.
    if(fieldMap.attrMasks[0] != -1) 
    {
      try { 
        int count;
        // phones is freshly allocated with ten slots whenever phone reading is on, so it is
        // non-null even for a contact with no numbers.
        contact.phones = new String[10];
        count = pimContact.countValues(Contact.TEL);
        // telCount is the total number of TEL values, which can exceed the number of filled slots
        // when several values share a slot.
        contact.telCount = count;
        for(int i1 = 0; i1 < count; i1++) {
          try { 
              // Slots match those writeFields uses: 0 assistant, 1 auto, 2 fax, 3 home, 4 mobile,
              // 5 other, 6 pager, 7 SMS, 8 work, 9 anything else. Matching is on the exact
              // attribute bits, and a later value overwrites an earlier one in the same slot.
              // Example: values [HOME, HOME plus PREFERRED, HOME] put index 2 in slot 3 and index
              // 1 in slot 9.
              switch (pimContact.getAttributes(Contact.TEL, i1)){
                case(Contact.ATTR_HOME): 
                  contact.phones[3] = pimContact.getString(Contact.TEL, i1); break;
                case(Contact.ATTR_WORK): 
                  contact.phones[8] = pimContact.getString(Contact.TEL, i1); break;

                // MOBILE with or without PREFERRED goes to slot 4, mirroring the match in
                // writeFields.
                case(Contact.ATTR_MOBILE | Contact.ATTR_PREFERRED): 
                case(Contact.ATTR_MOBILE): 
                  contact.phones[4] = pimContact.getString(Contact.TEL, i1); break;
                  
                case(Contact.ATTR_PAGER): 
                   contact.phones[6] = pimContact.getString(Contact.TEL, i1); break;
                   
                case(Contact.ATTR_FAX): 
                   contact.phones[2] = pimContact.getString(Contact.TEL, i1); break;      
                case(Contact.ATTR_AUTO): 
                   contact.phones[1] = pimContact.getString(Contact.TEL, i1); break;   
                case(Contact.ATTR_OTHER): 
                   contact.phones[5] = pimContact.getString(Contact.TEL, i1); break;   
                case(Contact.ATTR_ASST): 
                   contact.phones[0] = pimContact.getString(Contact.TEL, i1); break; 
                case(Contact.ATTR_SMS): 
                   contact.phones[7] = pimContact.getString(Contact.TEL, i1); break;                  
                default: 
                   contact.phones[9] = pimContact.getString(Contact.TEL, i1); break; 
                
              }
          } catch (Exception e) {
          }
        }
      } 
      catch(Exception e) {}
    }
    
    // fieldCodes slots 1 to 16 each hold a PIM field constant to read or -1; slot 0 is not
    // consulted here. Each read takes value index 0, and the per-field try means a missing value
    // skips only that field.
    for(int i = 1; i < 17; i++) 
    {
      if(fieldMap.fieldCodes[i] != -1) 
      {
        try {
          switch (fieldMap.fieldCodes[i]){
            case (Contact.BIRTHDAY): 
                try {
                  // The Date is made first and set to null if the read fails, so an absent
                  // birthday ends as null instead of keeping the freshly made Date.
                  contact.birthday = new java.util.Date(); 
                  contact.birthday.setTime((pimContact.getDate(Contact.BIRTHDAY, 0))); 
                } catch(Exception e) 
                {
                  contact.birthday = null; 
                }
                
                break;
            case (Contact.CLASS): 
                // The stored class may be 0, which writeFields treats as unset when the record is
                // written back.
                contact.classification = pimContact.getInt(Contact.CLASS,0); 
                break;
            case (Contact.EMAIL): 
                contact.email = pimContact.getString(Contact.EMAIL,0); 
                break;
            case (Contact.FORMATTED_ADDR): 
                // Only index 0 is read, and it goes into the home field.
                contact.formattedHomeAddress = pimContact.getString(Contact.FORMATTED_ADDR,0); 
                break;
            case (Contact.FORMATTED_NAME): 
                contact.formattedName = pimContact.getString(Contact.FORMATTED_NAME,0); 
                break;
            case (Contact.NICKNAME): 
                contact.nickname = pimContact.getString(Contact.NICKNAME,0); 
                break;
            case (Contact.NOTE): 
                contact.note = pimContact.getString(Contact.NOTE,0); 
                break;
            case (Contact.ORG): 
                contact.organization = pimContact.getString(Contact.ORG,0); 
                break;
            case (Contact.PHOTO): 
                contact.photoBytes = pimContact.getBinary(Contact.PHOTO,0); 
                break;
            case (Contact.PHOTO_URL): 
                contact.photoUrl = pimContact.getString(Contact.PHOTO_URL,0); 
                break;
            case (Contact.PUBLIC_KEY): 
                contact.publicKey = pimContact.getBinary(Contact.PUBLIC_KEY,0); 
                break;
            case (Contact.PUBLIC_KEY_STRING): 
                contact.publicKeyString = pimContact.getString(Contact.PUBLIC_KEY_STRING,0); 
                break;
            case (Contact.REVISION): 
                try {
                  contact.revision = new java.util.Date(); 
                  contact.revision.setTime(pimContact.getDate(Contact.REVISION,0));
                } catch(Exception e) 
                {
                  contact.revision = null; 
                }
                
                break;
            case (Contact.TITLE): 
                contact.title = pimContact.getString(Contact.TITLE,0); 
                break;
            case (Contact.UID): 
                // With UID enabled, the uid read here lets updateRecord find this contact again.
                contact.uid = pimContact.getString(Contact.UID,0); 
                break;
            case (Contact.URL): 
                contact.url = pimContact.getString(Contact.URL,0); 
                break;
          }
        }
        
        catch (Exception e) { }
      }
    }
    return contact;
  }
}
