/*
 * Synchronizes once on a ReentrantLock held in a Lock field and once on a plain Object field.
 */
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class Concurrency {
    private final Lock lock = new ReentrantLock();
    private final Object mutex = new Object();
    void run() {
        synchronized (lock) {
        }
        synchronized (mutex) {
        }
    }
}
