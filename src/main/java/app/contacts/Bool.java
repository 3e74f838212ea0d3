package app.contacts;

/**
 * A mutable boolean holder.
 */
public class Bool {
  /** The value the boolean holds. */
  public boolean val;

  /** Sets the value of the boolean. */
  public void setVal(boolean value) {
    val = value;
  }
}
