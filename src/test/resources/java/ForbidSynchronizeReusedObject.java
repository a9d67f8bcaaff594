/**
 * Locks on fields holding shared instances (Boolean.FALSE, a string literal, an interned string,
 * and 0 autoboxed through Integer's cache for -128 to 127) and on fields holding new Integer(0)
 * and new Object(), which each create a distinct instance.
 */
class Reused {
    private final Boolean flag = Boolean.FALSE;
    private final String name = "lock";
    private final String interned = new String("lock").intern();
    private final Integer count = 0;
    private final Integer fresh = new Integer(0);
    private final Object mutex = new Object();
    void run() {
        synchronized (flag) {
        }
        synchronized (name) {
        }
        synchronized (interned) {
        }
        synchronized (count) {
        }
        synchronized (fresh) {
        }
        synchronized (mutex) {
        }
    }
}
