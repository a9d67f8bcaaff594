/**
 * Synchronized blocks lock this.getClass(), a field set from getClass(), a field set from
 * GetClassLock.class, and the class literal.
 */
class GetClassLock {
    private final Class<?> type = getClass();
    private final Class<?> fixed = GetClassLock.class;
    void run() {
        synchronized (this.getClass()) {
        }
        synchronized (type) {
        }
        synchronized (fixed) {
        }
        synchronized (GetClassLock.class) {
        }
    }
}
