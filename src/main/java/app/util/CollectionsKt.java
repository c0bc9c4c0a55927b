/*
 * Static facade with no state or logic of its own: every method forwards its arguments, in the
 * same order, to CollectionsBase, ListBuilders, ListOps, IndexOps or MutationOps and returns what
 * that call returns. Because it extends CollectionsBase, that class's accessible static members
 * can also be reached under this name. Parameters and results use raw types, so the compiler does
 * not check element types, and callers that cast results take unchecked conversions.
 */
package app.util;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends CollectionsBase {
    public static List toList(Iterable iterable) {
        return CollectionsBase.toList(iterable);
    }

    public static Set toSet(Iterable iterable) {
        return CollectionsBase.toSet(iterable);
    }

    public static List plusIterable(Iterable iterable, Iterable other) {
        return CollectionsBase.plusIterable(iterable, other);
    }

    public static List listOf(Object obj) {
        return ListBuilders.listOf(obj);
    }

    public static List emptyList() {
        return ListOps.emptyList();
    }

    public static int getLastIndex(List list) {
        return ListOps.getLastIndex(list);
    }

    public static List listOfVarargs(Object... elements) {
        return ListOps.listOfVarargs(elements);
    }

    public static List asReversed(List list) {
        return ListOps.asReversed(list);
    }

    /**
     * Returns nothing itself; any effect on the caller comes from ListOps.throwIndexOverflow.
     */
    public static void throwIndexOverflow() {
        ListOps.throwIndexOverflow();
    }

    /**
     * The searched value is typed int here, so an Object argument will not match this overload.
     */
    public static int indexOf(Iterable iterable, int value) {
        return IndexOps.indexOf(iterable, value);
    }

    public static boolean addAll(Collection collection, Iterable iterable) {
        return MutationOps.addAll(collection, iterable);
    }

    public static double average(Iterable iterable) {
        return CollectionsBase.average(iterable);
    }

    public static boolean contains(Iterable iterable, Object obj) {
        return CollectionsBase.contains(iterable, obj);
    }

    public static Object last(List list) {
        return CollectionsBase.last(list);
    }

    /**
     * All ten arguments, including the mask and marker, are forwarded as given, and the Appendable
     * returned is whatever CollectionsBase.joinTo returns.
     */
    public static Appendable joinTo(
            Iterable iterable,
            Appendable appendable,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            w7.l_2 function1,
            int mask,
            Object marker) {
        return CollectionsBase.joinTo(iterable, appendable, separator, prefix, postfix, limit, truncated, function1, mask, marker);
    }

    /**
     * Same argument list as joinTo without the Appendable; the String comes straight from
     * CollectionsBase.joinToString.
     */
    public static String joinToString(
            Iterable iterable,
            CharSequence separator,
            CharSequence prefix,
            CharSequence postfix,
            int limit,
            CharSequence truncated,
            w7.l_2 function1,
            int mask,
            Object marker) {
        return CollectionsBase.joinToString(iterable, separator, prefix, postfix, limit, truncated, function1, mask, marker);
    }

    public static Comparable max(Iterable iterable) {
        return CollectionsBase.max(iterable);
    }

    public static List plusAll(Collection collection, Iterable iterable) {
        return CollectionsBase.plusAll(collection, iterable);
    }

    public static List plusArray(Collection collection, Object[] array) {
        return CollectionsBase.plusArray(collection, array);
    }

    public static Object first(Iterable iterable) {
        return CollectionsBase.first(iterable);
    }
}
