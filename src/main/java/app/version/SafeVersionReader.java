package app.version;

public final class SafeVersionReader {

    // Returns null when the versioned class is not available at runtime.
    public static String readVersion() {
        // Only NoClassDefFoundError is caught; any other throwable propagates to the caller.
        try {
            return m7.d_2.r.toString();
        } catch (NoClassDefFoundError error) {
            return null;
        }
    }
}
