/**
 * Narrowing Long to int and Double to short is reported; the widening conversions are not.
 */
class Truncation {
    void convert(Long big, Integer small, Double d) {
        int a = big.intValue();
        short b = d.shortValue();
        long c = small.longValue();
        double e = small.doubleValue();
    }
}
