/*
 * Writes an Account and then a nested serializable Entry to one stream; Entry declares no
 * writeObject and its password field is not transient, so default serialization includes it.
 */
package privacy;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class Export {
    static class Entry implements Serializable {
        String password;
    }
    void save(ObjectOutputStream out, Account account, Entry entry) throws IOException {
        out.writeObject(account);
        out.writeObject(entry);
    }
}
