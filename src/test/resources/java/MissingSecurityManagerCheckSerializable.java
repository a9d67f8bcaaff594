/*
 * Pairs a serializable class whose constructor and writeObject both fetch the SecurityManager with
 * a class that declares readObject but is not serializable. Only writeObject calls
 * checkPermission, and only when a manager is installed, before it writes the fields by default.
 */
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class Guarded implements Serializable {
    Guarded() {
        SecurityManager sm = System.getSecurityManager();
    }
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
    private void writeObject(ObjectOutputStream out) throws IOException {
        SecurityManager sm = System.getSecurityManager();
        // getSecurityManager returns null when no manager is installed, so the permission check is
        // then skipped and writing goes ahead.
        if (sm != null) {
            sm.checkPermission(new RuntimePermission("write"));
        }
        out.defaultWriteObject();
    }
}

class NotSerializable {
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
}
