/*
 * Assert statements whose expressions change state (add, an assignment) beside ones that only read
 * or compare.
 */
import java.util.List;

class Asserts {
    List<String> items;
    int count;
    boolean check() {
        return count > 0;
    }
    boolean pure(int x) {
        return x > 0;
    }
    void run(int x) {
        assert items.add("x");
        assert check();
        assert (x = 2) > 1;
        assert pure(x);
        assert x > 0;
    }
}
