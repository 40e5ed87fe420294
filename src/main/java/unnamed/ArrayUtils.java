/*
 * Joins two arrays into a new one of first's type, first's elements then second's.
 */
package unnamed;

import java.util.Arrays;

public class ArrayUtils {
    public static <T> T[] concat(T[] first, T[] second) {
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
