package app.contacts;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Wraps a {@link RecordStore} that is held open during the lifetime of this object. Items are
 * read in order starting from record ID 1.
 */
public class RecordStoreData
{
    /** The private {@link RecordStore} that holds the program's data. */
    private RecordStore store = null;

    /** The record ID to read next, kept between calls of {@link #getNextItem()}. */
    private int nextId;

    private int readCount;

    /** When the {@link RecordStore} is not found, this message is thrown. */
    private final String RS_NOT_FOUND = "Program cache not found..";

    /** When the {@link RecordStore} runs out of memory, this message is thrown. */
    private final String RS_FULL = "Program cache full!!";

    /** The general {@link RecordStore} error string. */
    private final String RS_ERROR = "Program cache error!";

    /** <b>Tried</b>, but failed to read the next item. */
    private final String RS_NULL_READ = "Tried to retrieve data from a closed (null) RMS structure!";

    /** <b>Tried</b>, but failed to write the next item. */
    private final String RS_NULL_WRITE = "Tried to write data to a closed (null) RMS structure!";

    /** <b>Was</b>, but using the {@link RecordStore} returned an exception. */
    private final String RS_NOT_OPEN_READ = "Tried to retrieve data from a closed (ex) RMS structure!";

    /** <b>Was</b>, but tried to close it again. */
    private final String RS_NOT_OPEN_CLOSE = "Tried to close a closed (ex) RMS structure..";

    /**
     * Opens (or creates) the named {@link RecordStore}.
     *
     * @throws IOException
     *   When opening the record store fails.
     */
    public RecordStoreData(String recordStoreName) throws IOException
    {
        try
        {
            store = RecordStore.openRecordStore(recordStoreName, true);
            nextId = 1;
            readCount = 0;
        }
        catch (RecordStoreNotFoundException ex)
        {
            throw new IOException(RS_NOT_FOUND);
        }
        catch (RecordStoreFullException ex)
        {
            throw new IOException(RS_FULL);
        }
        catch (RecordStoreException ex)
        {
            throw new IOException(RS_ERROR);
        }
    }

    /**
     * Replaces the contents of the {@link RecordStore} with a single item.
     *
     * @param item
     *   The value to write to disk.
     *
     * @throws IOException
     *   If the record store is either closed or doesn't exist.
     */
    public void changeOnlyItem(String item) throws IOException
    {
        String name;

        if (store == null)
        {
            throw new IOException(RS_NULL_WRITE);
        }

        // if this fails, the store is closed
        name = "";
        try
        {
            name = store.getName();
        }
        catch (RecordStoreNotOpenException ex)
        {
            throw new IOException(RS_NOT_OPEN_READ);
        }

        // close it until it is no longer open
        while (true)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (Exception ex)
            {
                break;
            }
        }

        try
        {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception ex)
        {
            ;
        }

        // now it's deleted, recreate it; its one item is read from record ID 1 again.
        try
        {
            store = RecordStore.openRecordStore(name, true);
            nextId = 1;
            readCount = 0;
        }
        catch (RecordStoreNotFoundException ex)
        {
            throw new IOException(RS_NOT_FOUND);
        }
        catch (RecordStoreFullException ex)
        {
            throw new IOException(RS_FULL);
        }
        catch (RecordStoreException ex)
        {
            throw new IOException(RS_ERROR);
        }

        // and finally write it
        try
        {
            byte[] bytes = item.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (RecordStoreNotFoundException ex)
        {
            throw new IOException(RS_NOT_FOUND);
        }
        catch (RecordStoreFullException ex)
        {
            throw new IOException(RS_FULL);
        }
        catch (RecordStoreException ex)
        {
            throw new IOException(RS_ERROR);
        }
    }

    /**
     * Retrieves the {@link RecordStore}'s only item.
     *
     * @return The value on disk.
     *
     * @throws IOException
     *   If the record store is either closed or doesn't exist.
     */
    public String getOnlyItem() throws IOException
    {
        byte[] bytes;

        if (store == null)
        {
            throw new IOException(RS_NULL_READ);
        }

        try
        {
            bytes = store.getRecord(1);
            // a record with no data comes back as null
            return bytes == null ? "" : new String(bytes);
        }
        catch (RecordStoreNotFoundException ex)
        {
            throw new IOException(RS_NOT_FOUND);
        }
        catch (RecordStoreFullException ex)
        {
            throw new IOException(RS_FULL);
        }
        catch (RecordStoreException ex)
        {
            throw new IOException(RS_ERROR);
        }
    }

    /**
     * Adds an item to the {@link RecordStore}.
     *
     * @param text
     *   The text to add.
     *
     * @throws IOException
     *   If there was an error in communication, so either the record store was closed/not found,
     * was full or otherwise.
     */
    public void addItem(String text) throws IOException
    {
        if (store == null)
        {
            throw new IOException(RS_NULL_WRITE);
        }

        try
        {
            byte[] bytes = text.getBytes();
            store.addRecord(bytes, 0, bytes.length);
        }
        catch (RecordStoreNotFoundException ex)
        {
            throw new IOException(RS_NOT_FOUND);
        }
        catch (RecordStoreFullException ex)
        {
            throw new IOException(RS_FULL);
        }
        catch (RecordStoreException ex)
        {
            throw new IOException(RS_ERROR);
        }
    }

    /**
     * Gets the next item.
     *
     * @return The next item.
     * @throws IOException
     *   If the {@link RecordStore} is closed, all items have already been read, or some generic
     * {@link RecordStoreException} occurred.
     */
    public String getNextItem() throws IOException
    {
        boolean read;
        String contact;

        read = false;
        contact = "";

        try
        {
            if (readCount >= store.getNumRecords())
            {
                throw new IOException("Tried to read more contacts than there are!");
            }

            while (readCount < store.getNumRecords() && read == false)
            {
                try
                {
                    byte[] bytes = store.getRecord(nextId);
                    contact = bytes == null ? "" : new String(bytes);
                    read = true;
                    ++readCount;
                }
                catch (RecordStoreNotFoundException ex)
                {
                    throw new IOException(RS_NOT_FOUND);
                }
                catch (RecordStoreFullException ex)
                {
                    throw new IOException(RS_FULL);
                }
                catch (RecordStoreException ex)
                {
                    throw new IOException(RS_ERROR);
                }
                ++nextId;
            }
            return contact;
        }
        catch (RecordStoreNotOpenException ex)
        {
            throw new IOException(RS_NOT_OPEN_READ);
        }
    }

    /**
     * Closes the {@link RecordStore}.
     *
     * @throws IOException
     *   If there was a problem closing the {@link RecordStore}.
     */
    public void close() throws IOException
    {
        if (store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreNotOpenException ex)
            {
                throw new IOException(RS_NOT_OPEN_CLOSE);
            }
            catch (RecordStoreException ex)
            {
                throw new IOException(RS_ERROR);
            }
        }
    }
}
