/*
 * Reads one byte from the input stream, then closes both streams in a finally block, once inline
 * and once through helper methods. Any IOException from reading or closing is caught and dropped,
 * so neither copy method throws it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Resources {
    InputStream in;
    OutputStream out;
    void copy() {
        try {
            in.read();
        } catch (IOException e) {
        } finally {
            try {
                // in.close() and out.close() share one try, so if the first throws, the second
                // never runs.
                in.close();
                out.close();
            } catch (IOException e) {
            }
        }
    }
    void copyAgain() {
        try {
            in.read();
        } catch (IOException e) {
        } finally {
            closeAll();
            // closeOne closes in a second time, after closeAll has already closed it.
            closeOne();
        }
    }
    void closeAll() {
        try {
            in.close();
            out.close();
        } catch (IOException e) {
        }
    }
    void closeOne() {
        try {
            in.close();
        } catch (IOException e) {
        }
    }
}
