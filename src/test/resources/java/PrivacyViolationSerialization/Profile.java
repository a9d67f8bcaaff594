/*
 * Serializable profile whose password is transient, so default serialization writes only the name.
 */
package privacy;

import java.io.Serializable;

public class Profile implements Serializable {
    String name;
    transient String password;
}
