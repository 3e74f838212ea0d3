package unnamed;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;

/**
 * PIM field support
 */
public final class PimFieldSupport {
	/**
	 * Tablica masek atrybutow i ich objasnienie
	 */
	public int[] attrMasks = null;
	/**
	 * Tablica masek i ich objasnienie
	 */
	public int[] elemMasks = null;
	/**
	 * Tablica etykiet kontaktow
	 */
	public int[] labelMasks = null;
	/**
	 * Tablica obslugiwanych pol kontaktow
	 */
	public int[] fieldCodes = null;
	/**
	 * Lista kontaktow
	 */
	private ContactList contactList = null;
	
	/**
	 * attrMasks, elemMasks and labelMasks use index 0 as a flag, 1 if the list supports the field
	 * and -1 if not; entries from 1 become -1 where unsupported. Entries keep their values when
	 * the flag is -1, so check index 0 first.
	 */
	public PimFieldSupport(ContactList contactList) {
		// Any exception stops the remaining inits and is swallowed; e.g. a null contactList leaves
		// attrMasks filled with flag 0 and the other arrays null.
		try {
		//inicjalizacja contactList
		this.contactList = contactList;
		//inicjalizacja atrybutow
		this.initAttributes();
		//inicjalizacja elementow array
		this.initArrayElements();
		//inicjalizacja etykiet
		this.initLabels();
		//inicjalizacja pol
		this.initFields();
		} catch (Exception e) {
			
		}
	} // PimFieldSupport

	/**
	 * Inicjalizacja tablicy atrybutow ( atrybuty pol )
	 */
	private void initAttributes() {
		//inicjalizacja tablicy atrybutow
		this.attrMasks = new int[11];
		//wartosci atrybutow
		this.attrMasks[1] = Contact.ATTR_ASST;
		this.attrMasks[2] = Contact.ATTR_AUTO;
		this.attrMasks[3] = Contact.ATTR_FAX;
		this.attrMasks[4] = Contact.ATTR_HOME;
		this.attrMasks[5] = Contact.ATTR_MOBILE;
		this.attrMasks[6] = Contact.ATTR_OTHER;
		this.attrMasks[7] = Contact.ATTR_PAGER;
		this.attrMasks[8] = Contact.ATTR_SMS;
		this.attrMasks[9] = Contact.ATTR_WORK;
		// The last entry is 0 and is still checked for support like the rest.
		this.attrMasks[10] = Contact.ATTR_NONE;
		
		if(this.contactList.isSupportedField(Contact.TEL)) {
			this.attrMasks[0] = 1;
			
			// Starts at 1 because index 0 holds the flag.
			for(int i = 1; i < this.attrMasks.length; i++) {
				if(!this.contactList.isSupportedAttribute(Contact.TEL, this.attrMasks[i]))
					this.attrMasks[i] = -1;
			}
			
		}
		else this.attrMasks[0] = -1;
	}
	
	/**
	 * Inicjalizacja tablicy elementow tablicowych (PIMItem.STRING_ARRAY)
	 */
	private void initArrayElements() {
		//inicjalizacja maski elementow
		this.elemMasks = new int[6];
		//wartosc masek elementow
		this.elemMasks[1] = Contact.NAME_FAMILY;
		this.elemMasks[2] = Contact.NAME_GIVEN;
		this.elemMasks[3] = Contact.NAME_OTHER;
		this.elemMasks[4] = Contact.NAME_PREFIX;
		this.elemMasks[5] = Contact.NAME_SUFFIX;
		
		//jezeli pole jest obslugiwane
		if(this.contactList.isSupportedField(Contact.NAME)) {
			//to ustawiamy dodatkowa maske elementow
			this.elemMasks[0] = 1;
			//dla kazdego elementu tablicy ;)
			for(int i = 1; i < this.elemMasks.length; i++) {
				//jezeli ArrayElementMask nie jest obslugiwany przez PIM
				//ustawiamy jego wartosc na -1
				if(!this.contactList.isSupportedArrayElement(Contact.NAME, this.elemMasks[i])) {
					this.elemMasks[i] = -1;
				}
			}
			
		}
		else this.elemMasks[0] = -1;
		
	} // initArrayElements
	
	/**
	 * Inicjalizacja tablicy etykiet
	 */
	private void initLabels() {
		//inicjalizacja tablicy otykiet
		this.labelMasks = new int[15];
		//wartosci elementow
		this.labelMasks[1] = Contact.ADDR_COUNTRY;
		// Indices 8 to 14 repeat the values of 1 to 7, and each copy is checked separately.
		this.labelMasks[2] = Contact.ADDR_EXTRA;
		this.labelMasks[3] = Contact.ADDR_LOCALITY;
		this.labelMasks[4] = Contact.ADDR_POBOX;
		this.labelMasks[5] = Contact.ADDR_POSTALCODE;
		this.labelMasks[6] = Contact.ADDR_REGION;
		this.labelMasks[7] = Contact.ADDR_STREET;
		this.labelMasks[8] = Contact.ADDR_COUNTRY;
		this.labelMasks[9] = Contact.ADDR_EXTRA;
		this.labelMasks[10] = Contact.ADDR_LOCALITY;
		this.labelMasks[11] = Contact.ADDR_POBOX;
		this.labelMasks[12] = Contact.ADDR_POSTALCODE;
		this.labelMasks[13] = Contact.ADDR_REGION;
		this.labelMasks[14] = Contact.ADDR_STREET;
	
		//jesli lista kontaktow obsluguje pole
		if(this.contactList.isSupportedField(Contact.ADDR)) {
			//ustawiamy dodatkowa etykiete
			this.labelMasks[0] = 1;
			
			for(int i = 1; i < this.labelMasks.length; i++) {
				if(!this.contactList.isSupportedArrayElement(Contact.ADDR, this.labelMasks[i])) {
					this.labelMasks[i] = -1;
				}
			}
		} // end if
		else this.labelMasks[0] = -1;
		
	} // initLabels
	
	/**
	 * Metoda inicjalizujaca pola kontaktow
	 */
	private void initFields() {
		//inicjalizacja tablicy obslugiwanych pol
		this.fieldCodes = new int[17];
		// Unlike the other arrays, index 0 is never set and stays 0; only 1 to 16 are checked.
		this.fieldCodes[1] = Contact.UID;
		this.fieldCodes[2] = Contact.FORMATTED_ADDR;
		this.fieldCodes[3] = Contact.FORMATTED_NAME;
		this.fieldCodes[4] = Contact.EMAIL;
		this.fieldCodes[5] = Contact.NICKNAME;
		this.fieldCodes[6] = Contact.NOTE;
		this.fieldCodes[7] = Contact.ORG;
		this.fieldCodes[8] = Contact.TITLE;
		this.fieldCodes[9] = Contact.URL;
		this.fieldCodes[10] = Contact.BIRTHDAY;
		this.fieldCodes[11] = Contact.REVISION;
		this.fieldCodes[12] = Contact.PHOTO;
		this.fieldCodes[13] = Contact.PHOTO_URL;
		this.fieldCodes[14] = Contact.PUBLIC_KEY;
		this.fieldCodes[15] = Contact.PUBLIC_KEY_STRING;
		this.fieldCodes[16] = Contact.CLASS;
	
		// Unsupported codes become -1, so every code keeps its index.
		for(int i = 1; i < this.fieldCodes.length; i++) {
			if(!this.contactList.isSupportedField(this.fieldCodes[i])) {
				this.fieldCodes[i] = -1;
			}
		}
		
	} // initFields

}
