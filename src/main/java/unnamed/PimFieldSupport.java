package unnamed;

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
		this.attrMasks[1] = ( int ) ( 1 );
		this.attrMasks[2] = ( int ) ( 2 );
		this.attrMasks[3] = ( int ) ( 4 );
		this.attrMasks[4] = ( int ) ( 8 );
		this.attrMasks[5] = ( int ) ( 16 );
		this.attrMasks[6] = ( int ) ( 32 );
		this.attrMasks[7] = ( int ) ( 64 );
		this.attrMasks[8] = ( int ) ( 256 );
		this.attrMasks[9] = ( int ) ( 512 );
		// The last entry is 0 and is still checked for support like the rest.
		this.attrMasks[10] = 0;
		
		if(this.contactList.isSupportedField( 115 )) {
			this.attrMasks[0] = 1;
			
			// Starts at 1 because index 0 holds the flag.
			for(int i = 1; i < this.attrMasks.length; i++) {
				if(!this.contactList.isSupportedAttribute(115, this.attrMasks[i]))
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
		this.elemMasks[1] = ( int ) ( 0 );
		this.elemMasks[2] = ( int ) ( 1 );
		this.elemMasks[3] = ( int ) ( 2 );
		this.elemMasks[4] = ( int ) ( 3 );
		this.elemMasks[5] = ( int ) ( 4 );
		
		//jezeli pole jest obslugiwane
		if(this.contactList.isSupportedField(106)) {
			//to ustawiamy dodatkowa maske elementow
			this.elemMasks[0] = 1;
			//dla kazdego elementu tablicy ;)
			for(int i = 1; i < this.elemMasks.length; i++) {
				//jezeli ArrayElementMask nie jest obslugiwany przez PIM
				//ustawiamy jego wartosc na -1
				if(!this.contactList.isSupportedArrayElement(106, this.elemMasks[i])) {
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
		this.labelMasks[1] = ( int ) ( 6 );
		// Indices 8 to 14 repeat the values of 1 to 7, and each copy is checked separately.
		this.labelMasks[2] = ( int ) ( 1 );
		this.labelMasks[3] = ( int ) ( 3 );
		this.labelMasks[4] = ( int ) ( 0 );
		this.labelMasks[5] = ( int ) ( 5 );
		this.labelMasks[6] = ( int ) ( 4 );
		this.labelMasks[7] = ( int ) ( 2 );
		this.labelMasks[8] = ( int ) ( 6 );
		this.labelMasks[9] = ( int ) ( 1 );
		this.labelMasks[10] = ( int ) ( 3 );
		this.labelMasks[11] = ( int ) ( 0 );
		this.labelMasks[12] = ( int ) ( 5 );
		this.labelMasks[13] = ( int ) ( 4 );
		this.labelMasks[14] = ( int ) ( 2 );
	
		//jesli lista kontaktow obsluguje pole
		if(this.contactList.isSupportedField(100)) {
			//ustawiamy dodatkowa etykiete
			this.labelMasks[0] = 1;
			
			for(int i = 1; i < this.labelMasks.length; i++) {
				if(!this.contactList.isSupportedArrayElement(100, this.labelMasks[i])) {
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
		this.fieldCodes[1] = ( int ) ( 117 );
		this.fieldCodes[2] = ( int ) ( 104 );
		this.fieldCodes[3] = ( int ) ( 105 );
		this.fieldCodes[4] = ( int ) ( 103 );
		this.fieldCodes[5] = ( int ) ( 107 );
		this.fieldCodes[6] = ( int ) ( 108 );
		this.fieldCodes[7] = ( int ) ( 109 );
		this.fieldCodes[8] = ( int ) ( 116 );
		this.fieldCodes[9] = ( int ) ( 118 );
		this.fieldCodes[10] = ( int ) ( 101 );
		this.fieldCodes[11] = ( int ) ( 114 );
		this.fieldCodes[12] = ( int ) ( 110 );
		this.fieldCodes[13] = ( int ) ( 111 );
		this.fieldCodes[14] = ( int ) ( 112 );
		this.fieldCodes[15] = ( int ) ( 113 );
		this.fieldCodes[16] = ( int ) ( 102 );
	
		// Unsupported codes become -1, so every code keeps its index.
		for(int i = 1; i < this.fieldCodes.length; i++) {
			if(!this.contactList.isSupportedField(this.fieldCodes[i])) {
				this.fieldCodes[i] = -1;
			}
		}
		
	} // initFields

}
