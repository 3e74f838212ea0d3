package app.contacts;

/**
 * A class that supplies constant information for the protocol.
 */
public class Info
{
    /* INFORMATION */

    /** Stores the username. */
    private static String username = null;

    /** Stores the password. */
    private static String password = null;

    private static String lastUpdate = null;

    /* SETTERS */

    /**
     * Sets the username.
     *
     * @param username
     *   The new value of the username.
     */
    public static void setUsername(String username)
    {
        Info.username = username;
    }

    /**
     * Sets the password.
     *
     * @param password
     *   The new value of the password.
     */
    public static void setPassword(String password)
    {
        Info.password = password;
    }

    public static String getLastUpdate()
    {
        return Info.lastUpdate;
    }

    public static void setLastUpdate(String lu)
    {
        Info.lastUpdate = lu;
    }

    /* INFORMATION TRANSLATORS */

    /**
     * Creates a login string.
     *
     * The format to construct login information is about the same as the format for every other
     * piece of information, but without the final |.
     */
    public static String createLogin()
    {
        return username + '|' + password;
    }

    /**
     * Parses a login string.
     */
    public static boolean parseLogin(String loginStr)
    {
        int sep;
        String str;
        int i;

        if ((sep = loginStr.indexOf("|")) == -1)
        {
            return false;
        }
        str = "";
        for (i = 0; i < sep; i++)
        {
            str = str + loginStr.charAt(i);
        }
        Info.username = str;
        str = "";
        for (i = sep + 1; i < loginStr.length(); i++)
        {
            str = str + loginStr.charAt(i);
        }
        Info.password = str;
        return true;
    }

    /**
     * Creates the starting block of information that needs to be sent to the server.
     */
    public static String makeIOHead()
    {
        return makeIOHeadAddable() + '|';
    }

    /**
     * Creates the starting block of information that needs to be sent to the server leaving off
     * the final |. This can be appended to. If all the data is sent already, remember to add the
     * final |.
     */
    public static String makeIOHeadAddable()
    {
      return "head|midlet|" +
              Config.versionMajor + "." + Config.versionMinor + "|" +
              "format|" + Config.formatVersionMajor + "." + Config.formatVersionMinor + "|" +
              "user|" + username + "|" +
              "passwd|" + password + "|";
    }
}
