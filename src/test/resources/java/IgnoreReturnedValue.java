/*
 * Calls File.delete with and without using its result, then getName and deleteOnExit.
 */
import java.io.File;

class Returns {
    void clean(File file) {
        file.delete();
        boolean done = file.delete();
        file.getName();
        file.deleteOnExit();
    }
}
