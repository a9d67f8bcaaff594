/**
 * The return in finally replaces the one in try, so f always yields 2.
 */
class Finally {
    int f() {
        try {
            return 1;
        } finally {
            return 2;
        }
    }
}
