package app.contacts;

import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * A program cache holding a single string record in an RMS
 * {@link javax.microedition.rms.RecordStore}.
 * Errors are reported as {@link IOException}s.
 */
public final class RecordCache {

    /**
     * The backing record store.
     */
    private RecordStore store = null;

    /**
     * Constructor
     * @param recordStoreName name of the RMS structure, created if missing
     */
    public RecordCache(String recordStoreName) throws IOException {
        // The catches run from subclasses to RecordStoreException, because Java rejects a subclass
        // catch placed after its superclass.
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreNotFoundException e) {
            throw sneakyThrow(new IOException("Program cache not found.."));
        } catch (RecordStoreFullException e) {
            throw sneakyThrow(new IOException("Program cache full!!"));
        } catch (RecordStoreException e) {
            throw sneakyThrow(new IOException("Program cache error!"));
        }
    }

    /**
     * Replace the contents of this cache: the record store is closed,
     * deleted, recreated and the given string stored as its only record.
     * @param record the string to store
     */
    public final void replaceRecord(String record) throws IOException {
        if (store==null) throw sneakyThrow(new IOException("Tried to write data to a closed (null) RMS structure!"));
        String name = null;
        try {
            // The name must be read now, because getName throws once the store is closed below.
            name = store.getName();
        } catch (RecordStoreNotOpenException e) {
            throw sneakyThrow(new IOException("Tried to retrieve data from a closed (ex) RMS structure!"));
        }
        try {
            // Each open of a store by this suite must be matched by a close before the store
            // really closes, and deleteRecordStore refuses an open store, so close is repeated
            // until it throws.
            while (true) {
                  store.closeRecordStore();
            }
        }
        catch (Exception e) {
              // Thrown once every open of the store has been closed
        }
        try {
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e) {
              // Ignored; the store is reopened below either way
        }
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreNotFoundException e) {
            throw sneakyThrow(new IOException("Program cache not found.."));
        } catch (RecordStoreFullException e) {
            throw sneakyThrow(new IOException("Program cache full!!"));
        } catch (RecordStoreException e) {
            throw sneakyThrow(new IOException("Program cache error!"));
        }
        try {
            // Encoded with the platform default charset. readRecord decodes the same way, so both
            // sides must change together.
            byte[] recordAsBytes = record.getBytes();
            // In a newly created store the first added record gets id 1, the id readRecord
            // fetches.
            store.addRecord(recordAsBytes, 0, recordAsBytes.length);
        } catch (RecordStoreNotFoundException e) {
            throw sneakyThrow(new IOException("Program cache not found.."));
        } catch (RecordStoreFullException e) {
            throw sneakyThrow(new IOException("Program cache full!!"));
        } catch (RecordStoreException e) {
            throw sneakyThrow(new IOException("Program cache error!"));
        }
    }

    /**
     * Read the one record of this cache.
     * @return the contents of record 1 as a string
     */
    public final String readRecord() throws IOException {
        if (store==null) throw sneakyThrow(new IOException("Tried to retrieve data from a closed (null) RMS structure!"));
        try {
            byte[] recordData = store.getRecord(1);
            // A record with no data comes back as null.
            return recordData == null ? "" : new String(recordData);
        } catch (RecordStoreNotFoundException e) {
            throw sneakyThrow(new IOException("Program cache not found.."));
        } catch (RecordStoreFullException e) {
            throw sneakyThrow(new IOException("Program cache full!!"));
        } catch (RecordStoreException e) {
            throw sneakyThrow(new IOException("Program cache error!"));
        }
    }

    /**
     * Close this cache, if it was opened.
     */
    public final void close() throws IOException {
        if (store!=null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException e) {
                throw sneakyThrow(new IOException("Tried to close a closed (ex) RMS structure.."));
            } catch (RecordStoreException e) {
                throw sneakyThrow(new IOException("Program cache error!"));
            }
        }
    }

    /**
     * Throws a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so a checked IOException leaves without a throws
        // clause. Returning RuntimeException lets callers write throw sneakyThrow(...) as a
        // terminating statement.
        throw (T) thrown;
    }
}
