/*
 * Produces a line of library versions for VersionInfo.describe. The constructor builds a fixed
 * part once from the LibraryVersion set it receives. Each describe call then appends whatever
 * LibraryStore holds at that moment, so later store entries appear without rebuilding the fixed
 * part.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import z4.r_2;

public class LibraryInfoProvider implements VersionInfo {

    private final String baseInfo;
    private final LibraryStore store;

    LibraryInfoProvider(
            Set<LibraryVersion> libraries,
            LibraryStore store) {
        baseInfo = buildInfoString(libraries);
        this.store = store;
    }

    public static z4.d_2<VersionInfo> createComponent() {
        return z4.d_2
                .c(VersionInfo.class)
                .b(r_2.k(LibraryVersion.class))
                .e(c -> new LibraryInfoProvider(
                        c.d(LibraryVersion.class),
                        LibraryStore.getInstance()))
                .c();
    }

    /**
     * Joins entries as name/version with one space between them and none at the end, in the set's
     * iteration order. For example, a 1.0 then b 2.0 gives "a/1.0 b/2.0"; an empty set gives an
     * empty string.
     */
    private static String buildInfoString(Set<LibraryVersion> libraries) {
        StringBuilder infoStringBuilder = new StringBuilder();
        Iterator<LibraryVersion> it = libraries.iterator();
        while (it.hasNext()) {
            LibraryVersion info = it.next();
            infoStringBuilder.append(info.getLibraryName()).append('/').append(info.getVersion());
            if (it.hasNext()) {
                infoStringBuilder.append(' ');
            }
        }
        return infoStringBuilder.toString();
    }

    @Override
    public String describe() {
        // An empty store returns the fixed part alone, so no trailing space is added.
        if (store.getLibraryVersions().isEmpty()) {
            return baseInfo;
        }
        return baseInfo + " " + buildInfoString(store.getLibraryVersions());
    }
}
