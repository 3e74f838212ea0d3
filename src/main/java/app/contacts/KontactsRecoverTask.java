package app.contacts;

/**
 * Runs {@code Kontacts.runRecover} for the given Kontacts instance.
 */
final class KontactsRecoverTask implements Runnable {

    private final Kontacts kontacts;

    KontactsRecoverTask(Kontacts kontacts) {
        this.kontacts = kontacts;
    }

    /**
     * Delegates to runRecover with the instance fixed at construction.
     */
    public final void run() {
        Kontacts.runRecover(kontacts);
    }
}
