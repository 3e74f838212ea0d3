package app.contacts;

/**
 * Runs {@code Kontacts.runSync} for the given Kontacts instance.
 */
final class KontactsSyncTask implements Runnable {

    private final Kontacts kontacts;

    KontactsSyncTask(Kontacts kontacts) {
        this.kontacts = kontacts;
    }

    /**
     * Delegates to runSync with the instance fixed at construction.
     */
    public final void run() {
        Kontacts.runSync(kontacts);
    }
}
