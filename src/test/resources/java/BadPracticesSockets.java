/*
 * Creates a Socket and a ServerSocket, both reported; the StringBuilder taking "socket" is not.
 */
import java.net.ServerSocket;
import java.net.Socket;

class Sockets {
    void open() throws Exception {
        new Socket("localhost", 80);
        new ServerSocket(80);
        new StringBuilder("socket");
    }
}
