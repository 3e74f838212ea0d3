package app.contacts;

/**
 * Runs {@code Kontacts.runRecover} for the given Kontacts instance.
 */
final class KontactsSaveTask implements Runnable {

    private final Kontacts kontacts;

    KontactsSaveTask(Kontacts kontacts) {
        this.kontacts = kontacts;
    }

    /**
     * Delegates to runRecover with the instance fixed at construction.
     */
    public final void run() {
        Kontacts.runRecover(kontacts);
    }
}
