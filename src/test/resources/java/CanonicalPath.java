/*
 * Calls getAbsolutePath on a parameter and on a new File, then getCanonicalPath.
 */
import java.io.File;

class Paths {
    String path(File file) throws Exception {
        String a = file.getAbsolutePath();
        String b = new File("x").getAbsolutePath();
        return file.getCanonicalPath();
    }
}
