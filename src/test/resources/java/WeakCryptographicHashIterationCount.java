/*
 * Builds PBE key specs whose iteration counts are given as plain literals, through local
 * variables, after a reassignment, in hex, and with an underscore separator.
 */
import javax.crypto.spec.PBEKeySpec;

class Iterations {
    void keys(char[] password, byte[] salt) {
        new PBEKeySpec(password, salt, 1000, 256);
        int count = 5000;
        new PBEKeySpec(password, salt, count, 256);
        new PBEKeySpec(password, salt, 10000, 256);
        int strong = 20000;
        new PBEKeySpec(password, salt, strong, 256);
        int reset = 20000;
        // The reassignment means 100, not 20000, is the count passed below.
        reset = 100;
        new PBEKeySpec(password, salt, reset, 256);
        // 0x10 is 16 iterations.
        new PBEKeySpec(password, salt, 0x10, 256);
        // Underscores are ignored in numeric literals, so this count is 20000.
        new PBEKeySpec(password, salt, 20_000, 256);
    }
}
