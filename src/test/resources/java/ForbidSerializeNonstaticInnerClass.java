/*
 * Inside a Serializable class: a serializable inner class, a static nested class, and a plain
 * inner class.
 */
import java.io.Serializable;

class Outer implements Serializable {
    class Inner implements Serializable {
    }
    static class Nested implements Serializable {
    }
    class Plain {
    }
}
