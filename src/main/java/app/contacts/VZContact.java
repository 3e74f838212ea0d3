package app.contacts;

import java.util.Date;

import vz.io.IOParser;

/**
 * Class used to describe the specific contact attributes existing in the format of a contact.
 *
 * Any attribute may be null (to consume the least amount of memory/space possible), so every use
 * needs a null-check.
 */
public class VZContact
{
	/* ATTRIBUTES OF CONTACTS */

	/** The number of name attributes. */
	public static final int NUM_NAMES = 5;

    /** The id of the contact. */
    String id = null;

    /** The group id of the contact's parent. */
    String group_id = null;

	/** The name of the last name. */
	String nameFamily = null;

	/** The name's first name. */
	String nameGiven = null;

	/** The middle name. */
	String nameOther = null;

	/** The prefix to the name. */
	String namePrefix = null;

	/** The suffix to the name. */
	String nameSuffix = null;

	/** The addresses. */
	String[][] addrs = null;

	/** The number of addresses. */
	public static final int NUM_ADDRS = 2;

	/** The number of address attributes. */
	public static final int NUM_ADDRS_ATTR = 7;

	/** The index of the home address. */
	public static final int ADDR_HOME = 0;

	/** The index of the work address. */
	public static final int ADDR_WORK = 1;

	/** The index of the country attribute. */
	public static final int ADDR_COUNTRY = 0;

	/** The index of the extra address attribute. */
	public static final int ADDR_EXTRA = 1;

	/** The index of the locality address attribute. */
	public static final int ADDR_LOCALITY = 2;

	/** The index of the pbox address attribute. */
	public static final int ADDR_POBOX = 3;

	/** The index of the postal code address attribute. */
	public static final int ADDR_POSTALCODE = 4;

	/** The index of the region address attribute. */
	public static final int ADDR_REGION = 5;

	/** The index of the street address attribute. */
	public static final int ADDR_STREET = 6;

	/** The email address. */
	String email = null;

	/** The formated full address for the home. */
	String fmtAddrh = null;

	/** The formated full address for the work. */
	String fmtAddrw = null;

	/** The formated full name. */
	String fmtName = null;

	/** The nickname. */
	String nickname = null;

	/** The note. */
	String note = null;

	/** The organisation. */
	String org = null;

	/** All the possible telephone numbers. */
	String[] tel = null;

    int count_tels = 0;

	/** The contact's title. */
	String title = null;

	/** The contact's uid. */
	String uid = null;

	/** The contact's url. */
	String url = null;

	/** The birthday. */
	Date birthday = null;

	/** The revision of the contact. */
	Date revision = null;

	/** The photo. */
	byte[] photo = null;

	/** The public key. */
	byte[] publicKey = null;

    /** The photo URL. */
    String photoUrl = null;

    /** The public key string. */
    String publicKeyString = null;

    /** The class type of the vCard to store. */
    int class_int = 0;

	/* INTEGER NUMBERS FOR COMMONLY USED CONSTANTS */

	/** The number of telephone types. */
	public static final int NUM_TELS = 10;

	/** The assistant phone. */
	public static final int ASST = 0;

	/** The auto phone. */
	public static final int AUTO = 1;

	/** The fax phone. */
	public static final int FAX = 2;

	/** The home phone. */
	public static final int HOME = 3;

	/** The mobile phone. */
	public static final int MOBILE = 4;

	/** The other phone. */
	public static final int OTHER = 5;

	/** The pager phone. */
	public static final int PAGER = 6;

	/** The SMS phone. */
	public static final int SMS = 7;

	/** The work phone. */
	public static final int WORK = 8;

	/** The none phone. */
	public static final int NONE = 9;

	private IOParser cp = null;

	/**
	 * The initialization/logic of the {@link VZContact}.
	 */
	public VZContact()
	{
		int i, j;

		this.tel = new String[NUM_TELS];
		for (i = 0; i < NUM_TELS; ++i)
        {
        	this.tel[i] = null;
        }

		this.addrs = new String[NUM_ADDRS][NUM_ADDRS_ATTR];
		for (i = 0; i < NUM_ADDRS; ++i)
        {
			for (j = 0; j < NUM_ADDRS_ATTR; ++j)
            {
				this.addrs[i][j] = null;
            }
        }
	}

	/**
	 * Creates an empty contact and keeps the given parser.
	 *
	 * @param contactParser
	 *   The contact parser.
	 */
	public VZContact(IOParser contactParser)
	{
		this();
		this.cp = contactParser;
	}

	/**
	 * This is the general input format of this data protocol.
	 */
	public int inFormat(IOParser cp)
	{
		while (cp.nextToken().compareTo("") != 0)
		{
			if (cp.getToken().compareTo("namef") == 0)
			{
				nameFamily = cp.nextToken();
			}
			else if (cp.getToken().compareTo("nameg") == 0)
			{
				nameGiven = cp.nextToken();
			}
			else if (cp.getToken().compareTo("nameo") == 0)
			{
				nameOther = cp.nextToken();
			}
			else if (cp.getToken().compareTo("namep") == 0)
			{
				namePrefix = cp.nextToken();
			}
			else if (cp.getToken().compareTo("names") == 0)
			{
				nameSuffix = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrch") == 0)
			{
				addrs[ADDR_HOME][ADDR_COUNTRY] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addreh") == 0)
			{
				addrs[ADDR_HOME][ADDR_EXTRA] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrlh") == 0)
			{
				addrs[ADDR_HOME][ADDR_LOCALITY] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrpboxh") == 0)
			{
				addrs[ADDR_HOME][ADDR_POBOX] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrph") == 0)
			{
				addrs[ADDR_HOME][ADDR_POSTALCODE] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrrh") == 0)
			{
				addrs[ADDR_HOME][ADDR_REGION] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrsh") == 0)
			{
				addrs[ADDR_HOME][ADDR_STREET] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrcw") == 0)
			{
				addrs[ADDR_WORK][ADDR_COUNTRY] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrew") == 0)
			{
				addrs[ADDR_WORK][ADDR_EXTRA] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrlw") == 0)
			{
				addrs[ADDR_WORK][ADDR_LOCALITY] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrpboxw") == 0)
			{
				addrs[ADDR_WORK][ADDR_POBOX] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrpw") == 0)
			{
				addrs[ADDR_WORK][ADDR_POSTALCODE] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrrw") == 0)
			{
				addrs[ADDR_WORK][ADDR_REGION] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("addrsw") == 0)
			{
				addrs[ADDR_WORK][ADDR_STREET] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("email") == 0)
			{
				email = cp.nextToken();
			}
			else if (cp.getToken().compareTo("fname") == 0)
			{
				fmtName = cp.nextToken();
			}
			else if (cp.getToken().compareTo("faddrh") == 0)
			{
				fmtAddrh = cp.nextToken();
			}
			else if (cp.getToken().compareTo("faddrw") == 0)
			{
				fmtAddrw = cp.nextToken();
			}
			else if (cp.getToken().compareTo("nick") == 0)
			{
				nickname = cp.nextToken();
			}
			else if (cp.getToken().compareTo("note") == 0)
			{
				note = cp.nextToken();
			}
			else if (cp.getToken().compareTo("org") == 0)
			{
				org = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telm") == 0)
			{
				tel[MOBILE] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telh") == 0)
			{
				tel[HOME] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telw") == 0)
			{
				tel[WORK] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telf") == 0)
			{
				tel[FAX] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telo") == 0)
			{
				tel[OTHER] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("teln") == 0)
			{
				tel[NONE] = cp.nextToken();
			}
			else if (cp.getToken().compareTo("title") == 0)
			{
				title = cp.nextToken();
			}
			else if (cp.getToken().compareTo("uid") == 0)
			{
				uid = cp.nextToken();
			}
			else if (cp.getToken().compareTo("url") == 0)
			{
				url = cp.nextToken();
			}
			else if (cp.getToken().compareTo("purl") == 0)
			{
				photoUrl = cp.nextToken();
			}
			else if (cp.getToken().compareTo("class") == 0)
			{
				class_int = Integer.parseInt(cp.nextToken());
			}
			else if (cp.getToken().compareTo("id") == 0)
			{
				id = cp.nextToken();
			}
			else if (cp.getToken().compareTo("group_id") == 0)
			{
				group_id = cp.nextToken();
			}
			else if (cp.getToken().compareTo("telc") == 0)
			{
				count_tels = Integer.parseInt(cp.nextToken());
			}
			else if (cp.getToken().compareTo("bday") == 0)
			{
				birthday = new Date(Long.parseLong(cp.nextToken()));
			}
			else if (cp.getToken().compareTo("rev") == 0)
			{
				revision = new Date(Long.parseLong(cp.nextToken()));
			}
			else if (cp.getToken().compareTo("photo") == 0)
			{
				photo = Contact2.parseBytes(cp.nextToken());
			}
			else if (cp.getToken().compareTo("pkey") == 0)
			{
				publicKey = Contact2.parseBytes(cp.nextToken());
			}
			else if (cp.getToken().compareTo("pkeystr") == 0)
			{
				publicKeyString = cp.nextToken();
			}
		}

		return cp.getPos();
	}

	private String formatStr(String str)
	{
		String newStr = "";

		if (str.indexOf("|") == -1 && str.indexOf("!") == -1)
		{
			newStr = str;
		}
		else
		{
			for (int i = 0; i < str.length(); ++i)
			{
				switch (str.charAt(i))
				{
					case '!':
						newStr += "!!";
						break;
					case '|':
						newStr += "!|";
						break;
					default:
						newStr += str.charAt(i);
						break;
				}
			}
		}
		return newStr;
	}

	public String format()
	{
		String formatted = "";

        formatted += "telc|" + formatStr(String.valueOf(count_tels)) + "|";

		if (nameFamily != null)
			{ formatted += "namef|" + formatStr(nameFamily) + "|"; }
		if (nameGiven != null)
			{ formatted += "nameg|" + formatStr(nameGiven) + "|"; }
		if (nameOther != null)
			{ formatted += "nameo|" + formatStr(nameOther) + "|"; }
		if (namePrefix != null)
			{ formatted += "namep|" + formatStr(namePrefix) + "|"; }
		if (nameSuffix != null)
			{ formatted += "names|" + formatStr(nameSuffix) + "|"; }
		if (addrs != null)
		{
			if (addrs[ADDR_HOME][ADDR_COUNTRY] != null)
				{ formatted += "addrch|" + formatStr(addrs[ADDR_HOME][ADDR_COUNTRY]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_EXTRA] != null)
				{ formatted += "addreh|" + formatStr(addrs[ADDR_HOME][ADDR_EXTRA]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_LOCALITY] != null)
				{ formatted += "addrlh|" + formatStr(addrs[ADDR_HOME][ADDR_LOCALITY]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_POBOX] != null)
				{ formatted += "addrpboxh|" + formatStr(addrs[ADDR_HOME][ADDR_POBOX]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_POSTALCODE] != null)
				{ formatted += "addrph|" + formatStr(addrs[ADDR_HOME][ADDR_POSTALCODE]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_REGION] != null)
				{ formatted += "addrrh|" + formatStr(addrs[ADDR_HOME][ADDR_REGION]) + "|"; }
			if (addrs[ADDR_HOME][ADDR_STREET] != null)
				{ formatted += "addrsh|" + formatStr(addrs[ADDR_HOME][ADDR_STREET]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_COUNTRY] != null)
				{ formatted += "addrcw|" + formatStr(addrs[ADDR_WORK][ADDR_COUNTRY]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_EXTRA] != null)
				{ formatted += "addrew|" + formatStr(addrs[ADDR_WORK][ADDR_EXTRA]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_LOCALITY] != null)
				{ formatted += "addrlw|" + formatStr(addrs[ADDR_WORK][ADDR_LOCALITY]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_POBOX] != null)
				{ formatted += "addrpboxw|" + formatStr(addrs[ADDR_WORK][ADDR_POBOX]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_POSTALCODE] != null)
				{ formatted += "addrpw|" + formatStr(addrs[ADDR_WORK][ADDR_POSTALCODE]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_REGION] != null)
				{ formatted += "addrrw|" + formatStr(addrs[ADDR_WORK][ADDR_REGION]) + "|"; }
			if (addrs[ADDR_WORK][ADDR_STREET] != null)
				{ formatted += "addrsw|" + formatStr(addrs[ADDR_WORK][ADDR_STREET]) + "|"; }
		}
		if (email != null)
			{ formatted += "email|" + formatStr(email) + "|"; }
		if (fmtName != null)
			{ formatted += "fname|" + formatStr(fmtName) + "|"; }
		if (fmtAddrh != null)
			{ formatted += "faddrh|" + formatStr(fmtAddrh) + "|"; }
		if (fmtAddrw != null)
			{ formatted += "faddrw|" + formatStr(fmtAddrw) + "|"; }
		if (nickname != null)
			{ formatted += "nick|" + formatStr(nickname) + "|"; }
		if (note != null)
			{ formatted += "note|" + formatStr(note) + "|"; }
		if (org != null)
			{ formatted += "org|" + formatStr(org) + "|"; }
		if (tel != null)
		{
			if (tel[MOBILE] != null)
				{ formatted += "telm|" + formatStr(tel[MOBILE]) + "|"; }
			if (tel[HOME] != null)
				{ formatted += "telh|" + formatStr(tel[HOME]) + "|"; }
			if (tel[WORK] != null)
				{ formatted += "telw|" + formatStr(tel[WORK]) + "|"; }
			if (tel[FAX] != null)
				{ formatted += "telf|" + formatStr(tel[FAX]) + "|"; }
			if (tel[OTHER] != null)
				{ formatted += "telo|" + formatStr(tel[OTHER]) + "|"; }
			if (tel[NONE] != null)
				{ formatted += "teln|" + formatStr(tel[NONE]) + "|"; }
		}
		if (title != null)
			{ formatted += "title|" + formatStr(title) + "|"; }
		if (uid != null)
			{ formatted += "uid|" + formatStr(uid) + "|"; }
		if (url != null)
			{ formatted += "url|" + formatStr(url) + "|"; }
		if (birthday != null)
			{ formatted += "bday|" + birthday.getTime() + "|"; }
		if (revision != null)
			{ formatted += "rev|" + revision.getTime() + "|"; }
		if (photo != null)
		{
			String str;
			int i;

			// bytes as decimals separated by ',', as Contact2.parseBytes reads them
			formatted += "photo|";
            str = "";
			for (i = 0; i < photo.length; ++i)
            {
				str += (i > 0 ? "," : "") + photo[i];
            }
			formatted += formatStr(str);
			formatted += "|";
		}
		if (publicKey != null)
		{
			String str = "";

			formatted += "pkey|";
			for (int i = 0; i < publicKey.length; ++i)
			{
				str += (i > 0 ? "," : "") + publicKey[i];
			}
			formatted += formatStr(str);
			formatted += "|";
		}
        if (photoUrl != null)
        {
          formatted += "purl|" + formatStr(photoUrl) + "|";
        }
        if (publicKeyString != null)
        {
          formatted += "pkeystr|" + formatStr(publicKeyString) + "|";
        }
        if (class_int != 0)
        {
          formatted += "class|" + class_int + "|";
        }

		return formatted;
	}
}
