/**
 * Calls stop() and then interrupt() on the same thread.
 */
class Stops {
    void go(Thread thread) {
        thread.stop();
        thread.interrupt();
    }
}
