/**
 * Three catch clauses: NullPointerException alone, NullPointerException in a multi-catch, and
 * RuntimeException.
 */
class Catches {
    void run() {
        try {
            run();
        } catch (NullPointerException e) {
        }
        try {
            run();
        } catch (IllegalStateException | NullPointerException e) {
        }
        try {
            run();
        } catch (RuntimeException e) {
        }
    }
}
