/*
 * Arrays.asList gives a fixed-size list that writes through to the passed array.
 */
package app.util;

import java.util.Arrays;
import java.util.List;

class ArrayWrapper {
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
