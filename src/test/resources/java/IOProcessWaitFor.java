/*
 * Three process runs: bad reads only stdout before waitFor, good takes both streams, and
 * redirected merges the streams and calls exitValue.
 */
import java.io.InputStream;

class Processes {
    void bad(ProcessBuilder pb) throws Exception {
        Process p = pb.start();
        InputStream in = p.getInputStream();
        p.waitFor();
    }
    void good(ProcessBuilder pb) throws Exception {
        Process p = pb.start();
        InputStream in = p.getInputStream();
        InputStream err = p.getErrorStream();
        p.waitFor();
    }
    void redirected(ProcessBuilder pb) throws Exception {
        // Set before start() so that the started process writes stderr into the stream from
        // getInputStream.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        InputStream in = p.getInputStream();
        p.exitValue();
    }
}
