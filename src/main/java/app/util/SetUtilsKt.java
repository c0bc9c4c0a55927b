/*
 * Forwards emptySet to SetQueries and plus to SetOpsBase, returning their results unchanged.
 */
package app.util;

import java.util.Set;

public final class SetUtilsKt extends SetOpsBase {
    public static Set emptySet() {
        return SetQueries.emptySet();
    }

    public static Set plus(Set set, Object obj) {
        return SetOpsBase.plus(set, obj);
    }
}
