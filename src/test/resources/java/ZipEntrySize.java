/*
 * Compares an entry's reported size with 100, first as a long and then after narrowing to int, and
 * then compares the length of its name.
 */
import java.util.zip.ZipEntry;

class Zips {
    void check(ZipEntry entry) {
        if (entry.getSize() > 100) {
        }
        // getSize() returns -1 when the size is unknown; the cast keeps -1 but truncates sizes
        // above Integer.MAX_VALUE.
        int size = (int) entry.getSize();
        if (size > 100) {
        }
        if (entry.getName().length() > 100) {
        }
    }
}
