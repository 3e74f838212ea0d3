package app.contacts;

/**
 * Allows storing values throughout app runtime
 */
public final class CredentialStore
{
    static private String user = null;
    static private String password = null;
    static private String server = null;

    /* Accessors */

    static public void setUser(String user) { CredentialStore.user = user; }
    static public void setPassword(String password) { CredentialStore.password = password; }
    static public String getServer() { return server; }
    static public void setServer(String server) { CredentialStore.server = server; }

    /**
     * Serializes user credentials
     *
     * @return Credentials in format acceptable by server
     */
    static public String getCredentials()
    {
        return user + "|" + password;
    }

    /**
     * Parses serialized credentials
     *
     * @param credentials Should be in format <username> | <password>
     * @return Whether operation succeeded
     */
    static public boolean parseCredentials(final String credentials)
    {
        int separator;
        if ((separator = credentials.indexOf("|")) == -1)
        {
            return false;
        }
        String userPart = "";
        int i;
        for (i = 0; i < separator; i++)
        {
            userPart += credentials.charAt(i);
        }
        user = userPart;
        String passwordPart = "";
        i++;
        for (; i < credentials.length(); i++)
        {
            passwordPart += credentials.charAt(i);
        }
        password = passwordPart;
        return true;
    }

    /**
     * Header followed by an additional separator.
     */
    static public String getHeaderPrefix()
    {
        return buildHeader() + "|";
    }

    /**
     * Constructs and builds header in format:<br>
     * head|midlet|2.0|format|2.0|user|USERNAME|passwd|PASSWORD|<br>
     * Credentials are automatically retrieved from CredentialStore.
     *
     * @return String header
     */
    static public String buildHeader() {
        return "head|midlet|2.0|format|2.0|user|" +
                user + "|" +
                "passwd|" +
                password + "|";
    }
}
