/*
 * Writes an Account, which uses its own writeObject, then a Profile, whose transient password is
 * left out.
 */
package privacy;

import java.io.IOException;
import java.io.ObjectOutputStream;

class Writer {
    void save(ObjectOutputStream out, Account account, Profile profile) throws IOException {
        out.writeObject(account);
        out.writeObject(profile);
    }
}
