/**
 * Reads the HOME environment variable after fetching the SecurityManager, and returns user.home
 * plus the line separator without fetching it.
 */
class Privacy {
    String checked() {
        SecurityManager sm = System.getSecurityManager();
        return System.getenv("HOME");
    }
    String unchecked() {
        return System.getProperty("user.home") + System.lineSeparator();
    }
}
