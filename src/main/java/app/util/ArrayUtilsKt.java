/*
 * Static facade with no state: each method passes its arguments unchanged to ArrayOps or
 * ArrayQueries and returns that result as is. Because it extends ArrayQueries, that class's
 * accessible static members can also be reached through this class's name.
 */
package app.util;

import java.util.List;

public final class ArrayUtilsKt extends ArrayQueries {
    public static List asList(Object[] array) {
        return ArrayOps.asList(array);
    }

    /**
     * The mask and marker arguments are passed on exactly as received, in the same position.
     */
    public static Object[] copyInto(Object[] destination, Object[] source, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        return ArrayOps.copyInto(destination, source, destinationOffset, startIndex, endIndex, mask, marker);
    }

    public static List toList(Object[] array) {
        return ArrayQueries.toList(array);
    }

    public static char single(char[] chars) {
        return ArrayQueries.single(chars);
    }

    public static Object first(Object[] array) {
        return ArrayQueries.first(array);
    }

    public static List toMutableList(Object[] array) {
        return ArrayQueries.toMutableList(array);
    }
}
