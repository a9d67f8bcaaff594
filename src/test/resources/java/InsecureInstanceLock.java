/**
 * Changes static count under instance locks (a synchronized method, this, field lock) and under
 * class-wide ones (static LOCK, static synchronized reset).
 */
class Counter {
    private static int count;
    private static final Object LOCK = new Object();
    private final Object lock = new Object();
    synchronized void up() {
        count++;
    }
    void down() {
        synchronized (this) {
            count--;
        }
        synchronized (lock) {
            count--;
        }
        synchronized (LOCK) {
            count--;
        }
    }
    static synchronized void reset() {
        count = 0;
    }
}
