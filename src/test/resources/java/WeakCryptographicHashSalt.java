/*
 * Creates PBE key specs with three salts: the bytes of a fixed string, a constant three-byte
 * array, and 16 bytes filled by SecureRandom.
 */
import java.security.SecureRandom;
import javax.crypto.spec.PBEKeySpec;

class Salts {
    void keys(char[] password) {
        // getBytes() with no argument encodes using the platform default charset.
        new PBEKeySpec(password, "salt".getBytes(), 10000, 256);
        byte[] fixed = {1, 2, 3};
        new PBEKeySpec(password, fixed, 10000, 256);
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        new PBEKeySpec(password, random, 10000, 256);
    }
}
