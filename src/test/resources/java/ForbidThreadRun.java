/**
 * Calls run() on a Thread, a new Thread and a Runnable, and start() on a Thread.
 */
class Runs {
    void go(Thread thread, Runnable task) {
        thread.run();
        new Thread(task).run();
        thread.start();
        task.run();
    }
}
