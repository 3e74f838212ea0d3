package app.contacts;

/**
 * A class that supplies program constants.
 */
public class Config
{
    /** The major version of the program. */
    public static final int versionMajor = 2;

    /** The minor version of the program. */
    public static final int versionMinor = 0;

    /** The major version of the protocol. */
    public static final int formatVersionMajor = 2;

    /** The minor version of the protocol. */
    public static final int formatVersionMinor = 0;

    /** The location of the HTTP server (php files). */
    public static final String httpServer = "http://server.example/kontacts/php/backend/";
}
