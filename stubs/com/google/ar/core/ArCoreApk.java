// Stand-in for ARCore (com.google.ar.core), not served by the registry: the AR device check.
// This stand-in's AR scene (com.google.ar.sceneform) is always there, so it reports supported.
package com.google.ar.core;

import android.content.Context;

public class ArCoreApk {
    private static final ArCoreApk INSTANCE = new ArCoreApk();

    private ArCoreApk() {
    }

    public enum Availability {
        SUPPORTED_INSTALLED(false, true);

        private final boolean transientState;
        private final boolean supported;

        Availability(boolean transientState, boolean supported) {
            this.transientState = transientState;
            this.supported = supported;
        }

        /** True while the answer is not known yet; the caller asks again later. */
        public boolean isTransient() {
            return transientState;
        }

        public boolean isSupported() {
            return supported;
        }
    }

    public static ArCoreApk getInstance() {
        return INSTANCE;
    }

    public Availability checkAvailability(Context context) {
        return Availability.SUPPORTED_INSTALLED;
    }
}
