/*
 * Two URLClassLoader subclasses that override getPermissions: BadLoader returns null without
 * calling super, while GoodLoader returns super.getPermissions(cs).
 */
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSource;
import java.security.PermissionCollection;

class BadLoader extends URLClassLoader {
    BadLoader() {
        super(new URL[0]);
    }
    protected PermissionCollection getPermissions(CodeSource cs) {
        return null;
    }
}

class GoodLoader extends URLClassLoader {
    GoodLoader() {
        super(new URL[0]);
    }
    protected PermissionCollection getPermissions(CodeSource cs) {
        // URLClassLoader's own getPermissions adds the permissions for the code source's URL.
        return super.getPermissions(cs);
    }
}
