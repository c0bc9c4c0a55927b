/*
 * Builds z4.d_2 values that carry a LibraryVersion. libraryComponent uses a fixed name and
 * version. contextComponent declares a Context requirement through r_2.i, and its lambda calls
 * resolveComponent. That method asks its z4.e_2 argument for the Context and runs the extractor on
 * it to get the version string.
 */
package app.version;

import android.content.Context;

import z4.r_2;

public class LibraryComponents {

    public static z4.d_2<?> libraryComponent(String libraryName, String version) {
        return z4.d_2.j(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static z4.d_2<?> contextComponent(String libraryName, ValueExtractor<Context> valueExtractor) {
        return z4.d_2.k(LibraryVersion.class)
                .b(r_2.i(Context.class))
                .e(c -> resolveComponent(libraryName, valueExtractor, c))
                .c();
    }

    private static LibraryVersion resolveComponent(String name, ValueExtractor ctxValueExtractor, z4.e_2 c) {
        Context ctx = c.a(Context.class);
        String version = ctxValueExtractor.extract(ctx);
        return LibraryVersion.create(name, version);
    }

    public interface ValueExtractor<T> {
        String extract(T value);
    }
}
