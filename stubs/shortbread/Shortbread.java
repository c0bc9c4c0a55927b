// Stand-in for Shortbread (shortbread), not served by the registry: creates the launcher
// shortcuts declared with @Shortcut annotations. The app declares none, so it creates none.
package shortbread;

import android.content.Context;

public final class Shortbread {
    private Shortbread() {
    }

    public static void create(Context context) {
    }
}
