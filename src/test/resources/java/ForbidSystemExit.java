/**
 * Calls System.exit(1), and also Runtime.getRuntime().gc().
 */
class Exits {
    void stop() {
        System.exit(1);
        Runtime.getRuntime().gc();
    }
}
