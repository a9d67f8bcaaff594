/*
 * Opens a file named x twice and treats the missing-file exception differently each time: first it
 * prints the stack trace, logs the message and rethrows it wrapped, then it only logs fixed text
 * and carries on.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Logger;

class Leaks {
    private static final Logger LOG = Logger.getLogger("x");
    public static void main(String[] args) throws FileNotFoundException {
    }
    void open() throws Exception {
        try {
            new FileInputStream("x");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LOG.warning(e.getMessage());
            // The wrapper keeps e as its cause, so the original message and trace reach the
            // caller.
            throw new IllegalStateException(e);
        }
        try {
            new FileInputStream("x");
        } catch (FileNotFoundException e) {
            LOG.warning("not found");
        }
    }
}
