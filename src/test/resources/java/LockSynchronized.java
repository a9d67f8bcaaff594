/**
 * Enters four empty synchronized blocks in turn: on a public field, on a private field that a
 * public getter hands out, on a private field nothing exposes, and on the public field again
 * through this.
 */
class Locks {
    public final Object open = new Object();
    private final Object returned = new Object();
    private final Object hidden = new Object();
    public Object getReturned() {
        return returned;
    }
    void run() {
        synchronized (open) {
        }
        synchronized (returned) {
        }
        synchronized (hidden) {
        }
        synchronized (this.open) {
        }
    }
}
