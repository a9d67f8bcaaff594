/*
 * Serializes an account through its own writeObject, writing the name and then the password as two
 * objects, so any reader must take them back in that order.
 */
package privacy;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Account implements Serializable {
    String name;
    String password;
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(name);
        out.writeObject(password);
    }
}
