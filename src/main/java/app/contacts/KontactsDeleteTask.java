package app.contacts;

/**
 * Runs {@code Kontacts.runDelete} for the given Kontacts instance.
 */
final class KontactsDeleteTask implements Runnable {

    private final Kontacts kontacts;

    KontactsDeleteTask(Kontacts kontacts) {
        this.kontacts = kontacts;
    }

    /**
     * Delegates to runDelete with the instance fixed at construction.
     */
    public final void run() {
        Kontacts.runDelete(kontacts);
    }
}
