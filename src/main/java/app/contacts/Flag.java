package app.contacts;

/**
 * A mutable boolean holder.
 */
public final class Flag
{
    public boolean flag;
}
