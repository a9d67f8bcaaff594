/*
 * Loops that compare read() with -1 after a cast to byte, after a cast to char, and with no cast.
 */
import java.io.InputStream;
import java.io.Reader;

class Reads {
    void read(InputStream in, Reader reader) throws Exception {
        byte b;
        while ((b = (byte) in.read()) != -1) {
        }
        char c;
        while ((c = (char) reader.read()) != -1) {
        }
        int i;
        while ((i = in.read()) != -1) {
        }
    }
}
