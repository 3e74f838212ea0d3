/*
 * Stand-in for JSR-75's javax.microedition.pim.PIMException, part of the phone's PIM API that no
 * registry serves; see PIM.java.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
