/**
 * Calls System.getSecurityManager in public, public final and private methods of a non-final
 * class, and in a public method of a final class.
 */
class Checks {
    public void open() {
        SecurityManager sm = System.getSecurityManager();
    }
    public final void close() {
        SecurityManager sm = System.getSecurityManager();
    }
    private void hidden() {
        SecurityManager sm = System.getSecurityManager();
    }
}

final class FinalChecks {
    public void open() {
        SecurityManager sm = System.getSecurityManager();
    }
}
